/*
 * Names the broadcast actions that tell the UI about pushed IM messages, and sends any of them
 * with one serializable payload under EXTRA_DATA.
 */
package com.welnoto.ischool.im;

import android.content.Intent;

import com.welnoto.ischool.util.BroadcastUtil;

import java.io.Serializable;

public class PushEvent {
    public final static String EXTRA_DATA = "extra_data";
    public final static String ACTION_MSG_UPDATE_UI = "com.welnoto.ischool.im.PushEvent.UpdateUI";
    public final static String ACTION_MSG_MAIN_PAGE_UPDATE = "com.welnoto.ischool.im.PushEvent.UpdateMainPage";
    public final static String ACTION_MSG_PRIVATE_CHAT = "com.welnoto.ischool.im.PushEvent.PrivateChatMessage";
    public final static String ACTION_MSG_GROUP_CHAT = "com.welnoto.ischool.im.PushEvent.GroupChatMessage";
    public final static String ACTION_MSG_PUBLISH_CHAT = "com.welnoto.ischool.im.PushEvent.PublishChatMessage";

    public final static String ACTION_MSG_UPDATE_TAB_NEW_COUNT = "com.welnoto.ischool.im.PushEvent.UpdateTabNewCount";

    /**
     * Builds an intent with only the action and the payload, so receivers filter on the action
     * alone and read the data from EXTRA_DATA.
     */
    public static void sendPushEvent(String action, Serializable data) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EXTRA_DATA, data);
        BroadcastUtil.sendBroadcast(intent);
    }
}
