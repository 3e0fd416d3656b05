/*
 * Writes any object to logcat as text at ASSERT or INFO priority.
 */
package com.welnoto.ischool.util;

import android.util.Log;

/**
 * 日志：a 为 ASSERT 级别，i 为 INFO 级别；内容可为任意对象。
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void a(Object msg) {
        a(TAG, msg);
    }

    public static void a(String tag, Object msg) {
        // String.valueOf turns a null message into "null" instead of throwing.
        Log.println(Log.ASSERT, tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
