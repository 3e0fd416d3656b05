/*
 * Wraps two broadcast routes: in-process broadcasts through the LocalBroadcastManager singleton,
 * and system-wide broadcasts sent or received under the permission string "com.andedu.teacher".
 * The global register, send and unregister helpers all go through App.getAppContext(), and each
 * silently does nothing when that context is still null.
 */
package com.welnoto.ischool.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welnoto.ischool.App;

public class BroadcastUtil {
    /**
     * 获取本地BroadcastManager实例
     */
    public static LocalBroadcastManager getLocalBroadcastInstance() {
        return LocalBroadcastManager.getInstance(App.getAppContext());
    }

    /**
     * LocalBroadcastManager keeps one process-wide instance, so this returns the same manager as
     * the no-argument overload for any context passed.
     */
    public static LocalBroadcastManager getLocalBroadcastInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    /**
     * 全局注册广播接收者
     *
     * @param receiver 广播接收者
     * @param filter   过滤器
     */
    public static void registerReceiver(BroadcastReceiver receiver,
                                        IntentFilter filter) {
        if (App.getAppContext() != null) {
            // Only senders holding the permission can reach this receiver; the null handler makes
            // onReceive run on the main thread.
            App.getAppContext().registerReceiver(
                    receiver, filter,
                    "com.andedu.teacher", null);
        }
    }

    /**
     * 全局广播Action
     *
     * @param intent 要发送的广播
     */
    public static void sendBroadcast(Intent intent) {
        if (App.getAppContext() != null) {
            // Only receivers that hold the permission get this intent, so it pairs with receivers
            // registered through registerReceiver above.
            App.getAppContext().sendBroadcast(intent,
                    "com.andedu.teacher");
        }
    }

    /**
     * 注销广播接收者
     *
     * @param receiver 广播接收者
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if (App.getAppContext() != null) {
            // The platform throws IllegalArgumentException when the receiver is not currently
            // registered.
            App.getAppContext().unregisterReceiver(receiver);
        }
    }
}
