package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Huawei push SDK's receiver, which no registry serves: only what the app uses.
 * The device's push service reaches the app's receiver (declared in the manifest for these
 * actions) with broadcasts: its token (ACTION_TOKEN, EXTRA_TOKEN; HMSAgent.Push.getToken asks for
 * it), a pass-through message (ACTION_MESSAGE, EXTRA_MESSAGE bytes), a notification opened
 * (ACTION_CLICK, with the notification's extras) and its connection state (ACTION_STATE,
 * EXTRA_STATE); each calls the callback of the same name. A test or the start command plays that
 * service by sending them.
 */
public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MESSAGE = "msg_data";
    public static final String EXTRA_STATE = "push_state";

    /** What a notification's extras tell of it when the user acts on it. */
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MESSAGE), extras);
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        } else if (ACTION_STATE.equals(intent.getAction())) {
            onPushState(context, intent.getBooleanExtra(EXTRA_STATE, false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** Returns whether the message was taken. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return msg != null;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
