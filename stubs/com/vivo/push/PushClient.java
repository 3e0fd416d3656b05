package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

/**
 * Stand-in for the Vivo push SDK's client, which no registry serves: only what the app calls.
 * Turning push on has the device's push service (this stand-in) give the app its registration id,
 * made once and kept, and tell the app's receiver; the id is null until then.
 */
public class PushClient {
    private static PushClient sInstance;
    private final Context mContext;

    private PushClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    public void turnOnPush(IPushActionListener listener) {
        SharedPreferences prefs = prefs();
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).commit();
        }
        mContext.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE)
                .setPackage(mContext.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId));
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return prefs().getString("reg_id", null);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }
}
