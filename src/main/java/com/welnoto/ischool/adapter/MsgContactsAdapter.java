/*
 * Shows contacts in a RecyclerView, grouped under initial letters. The letter header appears only
 * on the first contact of each run of equal username_initial values, so the list must be sorted by
 * initial for each letter to appear once. Each row shows the user's name and an avatar set by
 * GlideUtil. Clicking the row's message icon shows a warning toast that names the contact.
 * setContacts replaces the content of the same list object.
 */
package com.welnoto.ischool.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.IconGradientTextView;

import java.util.List;

public class MsgContactsAdapter extends RecyclerView.Adapter<MsgContactsAdapter.ContactsViewHolder> {

    private static final String TAG = "ContactsAdapter";
    private List<ContactUser> contacts;

    public MsgContactsAdapter(List<ContactUser> contacts) {
        this.contacts = contacts;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout_ attributes on the row's root element are
        // not applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_contacts, null);
        ContactsViewHolder holder = new ContactsViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {
        final ContactUser contact = contacts.get(position);
        // Every bind logs the contact's initial at error level.
        Log.e(TAG, "onBindViewHolder: index:" + contact.username_initial);
        // For initials A, A, B, the header is shown on rows 0 and 2 and hidden on row 1. Row 0
        // always shows its header.
        if (position != 0 &&contacts.get(position - 1).username_initial.equals(contact.username_initial)) {
            holder.tvIndex.setVisibility(View.GONE);
        } else {
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.tvIndex.setText(contact.username_initial);
        }
        holder.tvName.setText(contact.user.userName);
        GlideUtil.setAvatar(contact.user.icon, holder.ivAvatar);
        // The row's layout is forced visible on every bind.
        holder.layout.setVisibility(View.VISIBLE);
        holder.iconMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastyUtil.showWarning("当前你想和" + contact.user.userName + "聊天！需要跳转");
            }
        });
    }

    public void setContacts(List<ContactUser> contactUsers){
        // This clears the list passed to the constructor, so the caller's list is emptied too. It
        // needs a non-null list. If contactUsers is that same list, clear empties it first and
        // nothing is added back.
        contacts.clear();
        contacts.addAll(contactUsers);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (contacts != null) {
            return contacts.size();
        }
        return 0;
    }

    /**
     * Looks up the row's views once in the constructor, so binds reuse them.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder {
        TextView tvIndex;
        CircleImageView ivAvatar;
        TextView tvName;
        TextView ivSelect;
        IconGradientTextView iconMsg;
        RelativeLayout layout;

        ContactsViewHolder(View itemView) {
            super(itemView);
            tvIndex = (TextView) itemView.findViewById(R.id.item_contact_index);
            ivAvatar = (CircleImageView) itemView.findViewById(R.id.item_contact_avatar);
            tvName = (TextView) itemView.findViewById(R.id.item_contact_name);
            ivSelect = (TextView) itemView.findViewById(R.id.item_contact_select);
            iconMsg = (IconGradientTextView) itemView.findViewById(R.id.item_contact_msg);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_contact_layout);
        }
    }
}
