/*
 * Relays the push service's send-finished broadcast as this app's own ACTION_SEND_MSG_FINISHED
 * event. onReceive reads the success flag and the serialized message, then sets localStats to 1 on
 * success or 2 on failure. updateChatMessageAndSendEvent writes that state by sid to the private
 * or group table. The outgoing broadcast carries success, the sid and the message's to value as
 * session id, and it is sent after the database write whether the write succeeds or fails.
 */
package com.welnoto.ischool.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.util.BroadcastUtil;

public class SendMsgReceiver extends BroadcastReceiver
{
    private static final String TAG = "Netty: " + SendMsgReceiver.class.getSimpleName();

    public static final String ACTION_SEND_MSG_FINISHED = "com.welnoto.receiver.SendMsgReceiver.action.send_msg_finished";


    public static final String EXTRA_SUCCESS = "com.welnoto.receiver.SendMsgReceiver.extra.success";
    public static final String EXTRA_SID = "com.welnoto.receiver.SendMsgReceiver.extra.sid";
    /**
     * Holds message.to, which listeners receive as the session id.
     */
    public static final String EXTRA_SESSION_ID = "com.welnoto.receiver.SendMsgReceiver.extra.sessionid";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // Only the push service's action is handled. If the message extra is missing, the event is
        // dropped without any broadcast.
        if ("com.welnoto.ischool.service.NettyPushService.action.send_msg_finished".equals(action))
        {
            // success defaults to false, so a broadcast without it is stored as localStats 2,
            // which lets sendMessage resend that message later.
            final boolean success = intent.getBooleanExtra("com.welnoto.ischool.service.NettyPushService.extra.success", false);
            final ChatMessage message = (ChatMessage) intent.getSerializableExtra("com.welnoto.ischool.service.NettyPushService.extra.message");
            if (message != null)
            {
                final Intent intentSendMsgFinish = new Intent(ACTION_SEND_MSG_FINISHED);
                intentSendMsgFinish.putExtra(EXTRA_SUCCESS, success);
                intentSendMsgFinish.putExtra(EXTRA_SID, message.sid);
                intentSendMsgFinish.putExtra(EXTRA_SESSION_ID, message.to);

                if (success)
                {
                    message.localStats = 1;
                }
                else
                {
                    message.localStats = 2;
                }

                updateChatMessageAndSendEvent(message, intentSendMsgFinish);
            }
        }
    }

    /**
     * Both callbacks broadcast, so listeners hear of the result even when the update fails. A
     * message that is neither private nor group is not updated, and no event is sent.
     */
    private void updateChatMessageAndSendEvent(ChatMessage message, final Intent intent)
    {
        AsyncCallbackWrapper<Void> cb = new AsyncCallbackWrapper<Void>()
        {
            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo)
            {
                //发出广播
                BroadcastUtil.sendBroadcast(intent);
            }

            @Override
            public void onComplete(Void res)
            {
                //发出广播
                BroadcastUtil.sendBroadcast(intent);
            }
        };

        if (message instanceof PrivateChatMessage)
        {
            UserDbService.getCurrentUserInstance().updateUMSGStats(message.sid, message.localStats, cb);
        }
        else if (message instanceof GroupChatMessage)
        {
            UserDbService.getCurrentUserInstance().updateGMSGStats(message.sid, message.localStats, cb);
        }
    }
}
