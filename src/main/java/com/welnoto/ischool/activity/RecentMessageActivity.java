package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.fragment.MessageFragment;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.BroadcastUtil;

/**
 * 消息: the recent chats (MessageFragment) under the title. Opened from a notification or a push
 * with a chat's extras ("chatid", "chat_title", "chat_type" 0 or 2; a publish account's "data"
 * with "chat_type" 1) it opens that chat at once, as a tap on it does. updateMessageNewCount()
 * broadcasts the total of unread messages to the screens' badges (NewMessageReceiver).
 */
public class RecentMessageActivity extends ActivityBase {
    private MessageFragment mFragment;

    /** Broadcasts the total of unread messages of the recent chats. */
    public static void updateMessageNewCount() {
        UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            return;
        }
        db.getNewMessageCountAsync(new AsyncCallbackWrapper<Integer>() {
            @Override
            public void onComplete(Integer count) {
                Intent intent = new Intent("com.welnoto.ischoo.activity.messageactivity.new_msg");
                // A null count is sent as 0, so receivers always get a number.
                intent.putExtra("com.welnoto.ischoo.activity.messageactivity.extra.new_msg_count", count == null ? 0 : count);
                BroadcastUtil.sendBroadcast(intent);
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_recent_message;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.recent_message_title);
        titleBar.setLeftButtonAsFinish(this);
        // After a recreation the fragment manager has restored the fragment; adding another would
        // stack two.
        mFragment = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.recent_message_content);
        if (mFragment == null) {
            mFragment = new MessageFragment();
            // commitNow() attaches the fragment at once, before openChat() below uses it.
            getSupportFragmentManager().beginTransaction().add(R.id.recent_message_content, mFragment).commitNow();
        }
        // Only on a fresh start; after a recreation the same intent would open the chat a second
        // time.
        if (savedInstanceState == null) {
            openChat(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent rather than the one that started the
        // screen.
        setIntent(intent);
        openChat(intent);
    }

    /** Opens the chat the intent names, if it names one. */
    private void openChat(Intent intent) {
        String type = intent.getStringExtra("chat_type");
        RecentContact contact = new RecentContact();
        if ("1".equals(type)) {
            User account = (User) intent.getSerializableExtra("data");
            if (account == null) {
                return;
            }
            contact.contactType = RecentContact.CONTACT_TYPE_SERVICE;
            contact.contactId = String.valueOf(account.uid);
            contact.contactName = account.userName;
            contact.icon = account.icon;
        } else if (("0".equals(type) || "2".equals(type)) && !TextUtils.isEmpty(intent.getStringExtra("chatid"))) {
            // parseInt can't fail: type is "0" or "2" here.
            contact.contactType = Integer.parseInt(type);
            contact.contactId = intent.getStringExtra("chatid");
            contact.contactName = intent.getStringExtra("chat_title");
        } else {
            return;
        }
        mFragment.open(contact);
    }
}
