/*
 * Receives Xiaomi push callbacks. A registration result stores the first command argument as the
 * device token in a static field. setToken later sends that cached token to AppService once a user
 * is logged in. Pass-through messages carry JSON whose "pack" field is mapped into an IMPack and
 * handed to the shared SXPacketListener. Notification arrivals, clicks and other command results
 * are only logged.
 */
package com.welnoto.ischool.receiver;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.im.SXPacketListener;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.net.json.JsonMappingManager;

import org.json.JSONObject;

public class MIPushReceiver extends PushMessageReceiver {
    private static final String TAG = "MIPushReceiver";
    static final String EXTRA_CONTENT = "extra_content";
    /**
     * Static so getToken and setToken can read it without a receiver instance; it stays empty
     * until a registration result arrives.
     */
    private static String token = "";

    public static String getToken() {
        return token;
    }

    /**
     * Registers nothing itself and only resends whatever token is cached. If it is called before a
     * registration result, it sends the empty string, and while no user is logged in it does
     * nothing.
     */
    public static void setToken() {
        if(AppService.getInstance().isLogined()) {
            AppService.getInstance().setPushToken(token, null);
        }
    }

    /**
     * Logging only; a click gets no in-app handling here.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.i(TAG, "onNotificationMessageClicked: " +
                        "messageType: " + message.getMessageType()
                        + ", alias: " + message.getAlias()
                        + ", topic: " + message.getTopic()
                        + ", passThrough: " + message.getPassThrough()
                        + ", isNotified: " + message.isNotified()
                        + ", messageId: " + message.getMessageId()
                        + ", content: " + message.getContent()
                        + ", notifyType: " + message.getNotifyType()
                        + ", description: " + message.getDescription()
                        + ", title: " + message.getTitle()
                        + ", extra: " + message.getExtra()
        );
    }
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.i(TAG, "onNotificationMessageArrived: " +
                        "messageType: " + message.getMessageType()
                        + ", alias: " + message.getAlias()
                        + ", topic: " + message.getTopic()
                        + ", passThrough: " + message.getPassThrough()
                        + ", isNotified: " + message.isNotified()
                        + ", messageId: " + message.getMessageId()
                        + ", content: " + message.getContent()
                        + ", notifyType: " + message.getNotifyType()
                        + ", description: " + message.getDescription()
                        + ", title: " + message.getTitle()
                        + ", extra: " + message.getExtra()
        );
    }
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.i(TAG, "onReceivePassThroughMessage: " +
                        "messageType: " + message.getMessageType()
                        + ", alias: " + message.getAlias()
                        + ", topic: " + message.getTopic()
                        + ", passThrough: " + message.getPassThrough()
                        + ", isNotified: " + message.isNotified()
                        + ", messageId: " + message.getMessageId()
                        + ", content: " + message.getContent()
                        + ", notifyType: " + message.getNotifyType()
                        + ", description: " + message.getDescription()
                        + ", title: " + message.getTitle()
                        + ", extra: " + message.getExtra()
        );

        // Only pass-through messages reach the packet listener; notified messages in the callbacks
        // above are logged and not processed.
        SXPacketListener listener = SXPacketListener.getInstance();
        String content = message.getContent();
        try {
            // Content that is not a JSON object throws here and is caught below, so the packet is
            // dropped with only a stack trace.
            JSONObject jsonObject = new JSONObject(content);
            IMPack pack = new IMPack();
            // optString yields an empty string when there is no "pack" key.
            JsonMappingManager.fillModel(pack, jsonObject.optString("pack"));
            listener.processPacket(pack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Logs the results of other SDK commands without acting on them.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.i(TAG, "onCommandResult: " +
                        "command: "+ message.getCommand()
                        + ", arguments: " + message.getCommandArguments()
                        + ", resultCode: " + message.getResultCode()
                        + ", reason: " + message.getReason()
        );
    }
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The first command argument is taken as the token, and an empty argument list stores an
        // empty string. The token reaches AppService only when setToken is called.
        token = message.getCommandArguments().size() > 0 ? message.getCommandArguments().get(0) : "";
        Log.i(TAG, "onReceiveRegisterResult: " +
                        "command: "+ message.getCommand()
                        + ", arguments: " + message.getCommandArguments()
                        + ", resultCode: " + message.getResultCode()
                        + ", reason: " + message.getReason()
        );
    }
}
