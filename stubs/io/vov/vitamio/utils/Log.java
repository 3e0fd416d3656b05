package io.vov.vitamio.utils;

/**
 * Stand-in for Vitamio's log helper: one-argument logging under the tag "Vitamio".
 */
public class Log {
    private static final String TAG = "Vitamio";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }
}
