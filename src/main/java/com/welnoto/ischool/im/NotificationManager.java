/*
 * Decides whether incoming IM messages raise a system notification, keeping the on/off state in
 * static fields. setNotifyEnable broadcasts the new state, and the receiver registered by
 * initialize stores it in mState, so a change only takes effect once initialize has run. Each
 * notify method checks that state and, for most kinds, whether the app is in the background before
 * calling NotificationUtil.
 */
package com.welnoto.ischool.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welnoto.ischool.App;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.util.AppRunState;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.NotificationUtil;

public class NotificationManager {
    private static final String BROADCAST_ACTION_NOTIFY = NotificationManager.class.getName() + ".notify";
    private static final String EXTRA_STATE = "state";

    /**
     * 1 means enabled; any other value disables notifications.
     */
    private static int mState = 1;
    /**
     * Shared by the chat and service methods: the first notification from either goes through even
     * in the foreground, and later ones need the app in the background.
     */
    private static boolean isFirstIn = true;
    private static BroadcastReceiver mNotifyReceiver;

    public static void setNotifyEnable(Context context, boolean enable) {
        Intent intent = new Intent(BROADCAST_ACTION_NOTIFY);
        intent.putExtra(EXTRA_STATE, enable ? 1 : 0);
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * Unregisters an earlier receiver first so repeated calls leave only one registered; a failure
     * there is printed and ignored.
     */
    public static void initialize(Context context) {
        try {
            if (mNotifyReceiver != null) {
                BroadcastUtil.unregisterReceiver(mNotifyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mNotifyReceiver = new NotifyReceiver();
        BroadcastUtil.registerReceiver(mNotifyReceiver, new IntentFilter(BROADCAST_ACTION_NOTIFY));
    }

    public static boolean isEnabledNotify() {
        return mState == 1;
    }

    public static void notifyNewMessage(int msgFromType, String msgContent) {
        Context ctx = App.getAppContext();
        if (isEnabledNotify()) {
            if (AppRunState.isBackground(ctx)) {
                NotificationUtil.notify(msgFromType, null, msgContent);
            }
        }
    }

    public static void notifyChatNewMessage(int msgFromType, String title, String displayName, String portraitUri, String content) {
        Context ctx = App.getAppContext();
        if (isEnabledNotify()) {
            if (isFirstIn) {
                isFirstIn = false;
                NotificationUtil.notify(msgFromType, null, title, displayName, portraitUri, content);
            } else if (AppRunState.isBackground(ctx)) {
                NotificationUtil.notify(msgFromType, null, title, displayName, portraitUri, content);
            }
        }
    }

    public static void notifyServiceNewMessage(int msgFromType, String id, long timestamp, String title,String pictureUrl, ServiceChatMessage.Message msg) {
        Context ctx = App.getAppContext();
        if (isEnabledNotify()) {
            if (isFirstIn) {
                isFirstIn = false;
                NotificationUtil.notify(msgFromType, null, id, timestamp, title, pictureUrl, msg);
            } else if (AppRunState.isBackground(ctx)) {
                NotificationUtil.notify(msgFromType, null, id, timestamp, title,pictureUrl, msg);
            }
        }
    }

    /**
     * Unlike the other methods, this one ignores whether the app is in the background.
     */
    public static void notifyShouxinerMessage(String msgTitle, String msgContent, String largePictureUrl) {
        if (isEnabledNotify()) {
            NotificationUtil.notifyShouxiner(6, null, msgTitle, msgContent, largePictureUrl);
        }
    }

    private static class NotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra falls back to 1, which enables notifications.
            mState = intent.getIntExtra(EXTRA_STATE, 1);
        }
    }

}
