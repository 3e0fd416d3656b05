/*
 * Hands out increasing counters kept in the app's private preferences. Each call reads the stored
 * value (1 if none is stored), saves that value plus one, and returns the value it read.
 */
package com.welnoto.ischool.im.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnoto.ischool.App;

public class IMConfig {

    private static final String IM_CONFIG_PATH = "im_config_file";
    private static final String IM_ID = "im_id";
    private static final String IM_SID = "im_sid";

    public static int getMessageId() {
        SharedPreferences sharedPreferences = App.getAppContext().getSharedPreferences(IM_CONFIG_PATH, Context.MODE_PRIVATE);
        // On first use this returns 1 and stores 2, so the next call returns 2.
        int messgaeId = sharedPreferences.getInt(IM_ID, 1);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(IM_ID, messgaeId + 1);
        editor.apply();
        return messgaeId;
    }

    public static long getMessageSId() {
        SharedPreferences sharedPreferences = App.getAppContext().getSharedPreferences(IM_CONFIG_PATH, Context.MODE_PRIVATE);
        // This works the same way as getMessageId, but uses a separate key and a long counter.
        long messageSId = sharedPreferences.getLong(IM_SID, 1);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(IM_SID, messageSId + 1);
        editor.apply();
        return messageSId;
    }

}
