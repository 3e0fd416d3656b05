package com.welnoto.ischool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnoto.ischool.fragment.FragmentBase;

/**
 * Hands the unread message count to a screen's badge: the total (the new_msg broadcast of
 * RecentMessageActivity.updateMessageNewCount) or one more (PushEvent's UpdateTabNewCount).
 */
public class NewMessageReceiver extends BroadcastReceiver {
    private final FragmentBase mFragment;

    public NewMessageReceiver(FragmentBase fragment) {
        mFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both action strings must match their senders' exactly.
        if ("com.welnoto.ischoo.activity.messageactivity.new_msg".equals(intent.getAction())) {
            // A broadcast without the extra counts as 0.
            mFragment.updateNewMessageCount(intent.getIntExtra("com.welnoto.ischoo.activity.messageactivity.extra.new_msg_count", 0));
        } else if ("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount".equals(intent.getAction())) {
            // No count is carried: the fragment adds one to what it shows.
            mFragment.updateNewMessageCount();
        }
    }
}
