package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.mode.DataMessage;

/**
 * Stand-in for the Heytap push SDK's service for data messages, which no registry serves. The
 * device's push service starts the app's service (declared in the manifest) with an intent: one
 * with EXTRA_REGISTER_ID hands the app its register id; one with EXTRA_CONTENT is a data message,
 * passed to processMessage. A test or the start command plays that service by starting it so.
 */
public class DataMessageCallbackService extends Service {
    public static final String EXTRA_REGISTER_ID = "register_id";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_REGISTER_ID)) {
            HeytapPushManager.setRegisterID(intent.getStringExtra(EXTRA_REGISTER_ID));
        }
        if (intent != null && intent.hasExtra(EXTRA_CONTENT)) {
            processMessage(this, new DataMessage(intent.getStringExtra(EXTRA_CONTENT)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The app's handling of a data message; here nothing more is done with it. */
    public void processMessage(Context context, DataMessage message) {
    }
}
