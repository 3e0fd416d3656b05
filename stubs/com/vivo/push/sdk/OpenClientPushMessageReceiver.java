package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

/**
 * Stand-in for the Vivo push SDK's receiver, which no registry serves: only what the app uses. The
 * device's push service reaches the app's receiver (declared in the manifest for ACTION_RECEIVE)
 * with broadcasts: one with EXTRA_REG_ID hands the app its registration id; one with
 * EXTRA_SKIP_CONTENT is a notification the user tapped. PushClient.turnOnPush and a test or the
 * start command, playing that service, send them.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_SKIP_CONTENT = "skip_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        }
        if (intent.hasExtra(EXTRA_SKIP_CONTENT)) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getStringExtra(EXTRA_SKIP_CONTENT)));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
