/*
 * Receives Huawei push callbacks. A new token is cached in a static field and handed to
 * AppService. Each pass-through message is decoded as UTF-8 JSON, and its "pack" field is mapped
 * into an IMPack and fed to the shared SXPacketListener. Notification clicks and connection-state
 * changes are only logged.
 */
package com.welnoto.ischool.receiver;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.im.SXPacketListener;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class HWPushReceiver extends PushReceiver {
    private static final String TAG = "HWPushReceiver";
    static final String EXTRA_CONTENT = "extra_content";
    private static String token = "";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // Stays empty when extras is null; if extras lacks the key, getString yields null. The
        // value is only logged.
        String belongId = "";
        if(extras != null) {
            belongId = extras.getString("belongId");
        }
        HWPushReceiver.token = token;
        Log.i(TAG, "belongId: " + belongId + ", token: "+ token);

        AppService.getInstance().setPushToken(token, null);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        SXPacketListener listener = SXPacketListener.getInstance();
        String content = new String(msg, Charset.forName("UTF-8"));
        try {
            JSONObject jsonObject = new JSONObject(content);
            IMPack pack = new IMPack();
            // optString gives an empty string when the payload has no "pack" key.
            JsonMappingManager.fillModel(pack, jsonObject.optString("pack"));
            listener.processPacket(pack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Push 透传消息: " + content);
        return super.onPushMsg(context, msg, extras);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        if(event == Event.NOTIFICATION_OPENED || event == Event.NOTIFICATION_CLICK_BTN) {
            // Defaults to 0 when extras is null or has no pushNotifyId entry.
            int notifyId = 0;
            if (null != extras) {
                notifyId = extras.getInt("pushNotifyId", 0);
            }
            Log.i(TAG, "收到通知栏消息点击事件, notifyId: " + notifyId);
        }
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
        Log.i(TAG, "Push连接状态: " + pushState);
    }
}
