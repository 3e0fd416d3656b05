/*
 * Loads the user's children through MyChildPresenter and opens a chat with the chosen one. init
 * builds a two-column grid, wires swipe-to-refresh, and requests the list. The presenter answers
 * through getChildSuccess or getChildFail. With exactly one child the chat opens at once and this
 * screen finishes. Otherwise the grid is shown, and a tap opens the chat while this screen stays
 * on the back stack.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import android.content.Context
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.ChatActivity
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.ToastyUtil

import kotlinx.android.synthetic.main.activity_my_child.*

import org.jetbrains.anko.startActivity

class MyChildActivity : ActivityBase(), MyChildContract.MyChildView, SwipeRefreshLayout.OnRefreshListener {
    private val presenter: MyChildPresenter by lazy {
        MyChildPresenter(this)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity<MyChildActivity>()
        }
    }

    /**
     * Passes needBack false, so returning from the chat lands back on this grid.
     */
    private val adapter: LeaveMsgChildAdapter by lazy {
        LeaveMsgChildAdapter(
                mutableListOf(),
                clickListener = {
                    leaveMessage(it.uid, it.username, false)
                })
    }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.leave_msg_child_title)
        titleBar.setLeftButtonAsFinish(this)
        child_list_recyclerView.layoutManager = GridLayoutManager(this, 2)
        child_list_recyclerView.adapter = adapter
        child_list_swipeRefreshLayout.setOnRefreshListener(this)
        // The first load does not turn the spinner on; only a pull to refresh does.
        presenter.getChild()
    }

    override fun getContentViewLayoutID(): Int = R.layout.activity_my_child

    override fun getChildSuccess(childList: List<NewChildInfo>) {
        hideSwipeLoading()
        // A single child: open the chat directly and close this screen
        if(childList.size == 1) {
            val uid = childList[0].uid
            val username = childList[0].username
            leaveMessage(uid,username)
        } else{
            // Zero or several children go to the grid, so an empty result just leaves the grid
            // empty.
            adapter.setDate(childList)
        }
    }

    override fun getChildFail(msg: String) {
        hideSwipeLoading()
        ToastyUtil.showWarning(msg)
    }

    /**
     * Sends the uid as a string, the name as the chat title and a fixed chat type of "0". With the
     * default needBack of true this screen closes behind the chat.
     */
    fun leaveMessage(uid: Long, username: String,needBack: Boolean = true) {
        this.startActivity<ChatActivity>("chatid" to uid.toString(), "chat_title" to username, "chat_type" to "0")
        if(needBack) {
            finish()
        }
    }

    private fun showSwipeLoading() {
        child_list_swipeRefreshLayout.isRefreshing = true
    }

    private fun hideSwipeLoading() {
        // Guarded because callbacks from the first load arrive while no refresh is running.
        if (child_list_swipeRefreshLayout.isRefreshing) {
            child_list_swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onRefresh() {
        showSwipeLoading()
        presenter.getChild()
    }
}
