/*
 * Shows the recent-contact list and keeps it current. init wires up the list, adapter and empty
 * view, registers one receiver and loads. load reads the list asynchronously from the current
 * user's database and refills mContacts, the list the adapter shares. The receiver patches a
 * single row when a chat screen reports its last message and reloads everything otherwise. open
 * starts the right screen, then clears the contact's unread state locally, in the database and on
 * the server.
 */
package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.adapter.MessageListAdapter;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.PushEvent;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近消息: the recent chats (with people, groups and publish accounts), newest first, each with its
 * last message and unread count. A tap opens the chat (a publish account's message list) and tells
 * the IM server its messages are read; a row swiped open deletes the chat. The list follows the IM
 * (PushEvent's UpdateUI) and a closing chat, which reports its last message (EXTRA_LASTMESSAGE,
 * EXTRA_LASTTIME in seconds).
 */
public class MessageFragment extends FragmentBase {
    public static final String EXTRA_LASTMESSAGE = "com.welnoto.ischool.fragment.MessageFragment.extra.last_message";
    public static final String EXTRA_LASTTIME = "com.welnoto.ischool.fragment.MessageFragment.extra.last_time";

    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never reassigned.
     */
    private final List<RecentContact> mContacts = new ArrayList<>();
    private MessageListAdapter mAdapter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the chat-closing broadcast is patched in place. Any other action, or a chat id
            // that matches no row, falls through to a full reload.
            if (ChatActivity.RECEIVER_CHATACTIVITY_ACTION.equals(intent.getAction())) {
                for (RecentContact contact : mContacts) {
                    // equals is called on the row's id, so a missing chat-id extra (null) matches
                    // no row.
                    if (contact.contactId.equals(intent.getStringExtra(ChatActivity.EXTRA_CHAT_ID))) {
                        String last = intent.getStringExtra(EXTRA_LASTMESSAGE);
                        long time = intent.getLongExtra(EXTRA_LASTTIME, 0);
                        // A missing or empty last message leaves the row's text as it was.
                        if (!TextUtils.isEmpty(last)) {
                            contact.lastMessage = last;
                        }
                        if (time > 0) {
                            // The extra is in seconds and the row holds milliseconds, so
                            // 1557000000 becomes 1557000000000. The default 0, when the extra is
                            // absent, keeps the old time.
                            contact.lastContactedTime = time * 1000;
                        }
                        contact.newMessageCount = 0;
                        mAdapter.notifyDataSetChanged();
                        // Returning after the first match skips the full reload.
                        return;
                    }
                }
            }
            load();
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_message;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        SwipeListView listView = getView().findViewById(R.id.message_list);
        ListEmptyView emptyView = getView().findViewById(R.id.message_empty);
        emptyView.setEmptyText(getResourceString(R.string.recent_message_empty));
        mAdapter = new MessageListAdapter(getActivity(), mContacts, listView);
        mAdapter.setRightWidth(getResources().getDimensionPixelSize(R.dimen.message_list_delete_width));
        listView.setAdapter(mAdapter);
        listView.setEmptyView(emptyView);
        // The position indexes mContacts directly, the same list the adapter shows.
        listView.setOnItemClickListener((parent, view, position, id) -> open(mContacts.get(position)));

        IntentFilter filter = new IntentFilter(PushEvent.ACTION_MSG_UPDATE_UI);
        filter.addAction(ChatActivity.RECEIVER_CHATACTIVITY_ACTION);
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view.
        BroadcastUtil.registerReceiver(mReceiver, filter);
        load();
    }

    @Override
    public void onDestroyView() {
        BroadcastUtil.unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    private void load() {
        UserDbService db = UserDbService.getCurrentUserInstance();
        // With no signed-in user database nothing is loaded, and the list keeps its rows.
        if (db == null) {
            return;
        }
        db.getRecentContactListAsync(new AsyncCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onComplete(List<RecentContact> contacts) {
                // The result can arrive after the view is destroyed; the rows are then left
                // untouched.
                if (getView() == null) {
                    return;
                }
                mContacts.clear();
                // A null result leaves the list empty, so the empty view shows.
                if (contacts != null) {
                    mContacts.addAll(contacts);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /** Opens the chat and tells the IM server its unread messages are read. */
    public void open(RecentContact contact) {
        // A publish account opens its message list with a User built from the row; contactId must
        // then parse as a long.
        if (contact.contactType == RecentContact.CONTACT_TYPE_SERVICE) {
            User account = new User();
            account.uid = Long.parseLong(contact.contactId);
            account.userName = contact.contactName;
            account.icon = contact.icon;
            Intent intent = new Intent(getActivity(), ServiceListActivity.class);
            intent.putExtra("data", account);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra(ChatActivity.EXTRA_CHAT_ID, contact.contactId);
            intent.putExtra(ChatActivity.EXTRA_CHAT_TITLE, contact.contactName);
            // The int type travels as decimal text; for example, 2 arrives as "2".
            intent.putExtra(ChatActivity.EXTRA_CHAT_TYPE, String.valueOf(contact.contactType));
            startActivity(intent);
        }

        UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            return;
        }
        // The application context is captured so that the send inside the callback does not use
        // the Activity.
        final Context context = getActivity().getApplicationContext();
        // The count passed is the one still on the row, read before it is set to 0 below.
        db.getUnreadIdsSimpleAsync(contact.contactType, contact.contactId, contact.newMessageCount, new AsyncCallbackWrapper<List<Long>>() {
            @Override
            public void onComplete(List<Long> ids) {
                // With no unread ids, no ReadMessage is sent.
                if (ids == null || ids.isEmpty()) {
                    return;
                }
                ReadMessage read = new ReadMessage();
                // Copies the boxed ids into the long[] that ReadMessage carries.
                read.id = new long[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    read.id[i] = ids.get(i);
                }
                NettyPushService.send(context, read);
            }
        });
        // The stored count is set to 0, and then RecentMessageActivity.updateMessageNewCount runs.
        db.updateRecentContactNewMessageCountAsync(contact.contactType, contact.contactId, 0, new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
                RecentMessageActivity.updateMessageNewCount();
            }
        });
        // The row is zeroed at once, ahead of the asynchronous database write.
        contact.newMessageCount = 0;
        // mAdapter is null when open is called before init has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {
        // Reloads each time the page becomes visible again.
        load();
    }

    @Override
    protected void onFirstUserInVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }
}
