package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

/**
 * Stand-in for the Huawei HMS agent, which no registry serves: only what the app calls. Connecting
 * remembers the app; asking for the token has the device's push service (this stand-in) hand the
 * device's token, made once and kept, to the app's push receiver, as HMS does.
 */
public final class HMSAgent {
    private static final int NOT_CONNECTED = -1000;
    private static Context sContext;

    private HMSAgent() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        sContext = activity.getApplicationContext();
        // This stub always reports 0; the HMS agent reports a non-zero code when it cannot connect
        // to HMS.
        handler.onConnect(0);
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            if (sContext == null) {
                handler.onResult(NOT_CONNECTED);
                return;
            }
            SharedPreferences prefs = sContext.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            handler.onResult(0);
            sContext.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN)
                    .setPackage(sContext.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token));
        }
    }
}
