/*
 * Shows children in a RecyclerView with each cell's name and avatar, and hands a tapped child to
 * the callback given at construction. The adapter owns and mutates the list passed in, and setDate
 * is the only way its contents change. Each holder gets the callback again on every bind.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welnoto.ischool.R
import com.welnoto.ischool.extension.inflate
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.GlideUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_item_child_new.*

class LeaveMsgChildAdapter(
        private val childList: MutableList<NewChildInfo>,
        private val clickListener: (NewChildInfo) -> Unit)
    : RecyclerView.Adapter<LeaveMsgChildAdapter.ChildViewHolder>() {
    // Clears and refills the constructor's list in place, then redraws every row because the whole
    // contents may differ.
    fun setDate(child: List<NewChildInfo>) {
        childList.clear()
        childList.addAll(child)
        notifyDataSetChanged()
    }

    class ChildViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Sets a new click listener on every bind, so a recycled view always reports the item it
         * currently shows.
         */
        fun bind(item: NewChildInfo, childListener: (NewChildInfo) -> Unit) {
            child_list_item_name.text = item.username
            GlideUtil.setAvatar(item.avatar, child_list_item_avatar)
            child_List_item_layout.setOnClickListener {
                childListener(item)
            }
            // Hidden on every bind, so the layout's selection icon never appears in this list.
            select_icon.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
        return ChildViewHolder(parent.inflate(R.layout.layout_item_child_new))
    }

    override fun getItemCount(): Int = childList.size

    override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {
        holder.bind(childList[position], clickListener)
    }

}
