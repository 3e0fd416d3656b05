package com.welnoto.ischool.util;

import android.os.SystemClock;

import com.welnoto.ischool.App;

/**
 * 设备相关：网络是否连接、防止快速重复点击。
 */
public class DeviceHelper {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long sLastClickTime;

    public static boolean networkConnected() {
        return NetWorkUtil.isNetworkConnected(App.getAppContext());
    }

    /**
     * 距上次调用不足 500ms 时返回 true（本次点击应忽略）。
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A zero value means there was no earlier call, so the first tap is never counted as fast.
        // elapsedRealtime does not move when the wall clock is changed.
        boolean fast = sLastClickTime != 0 && now - sLastClickTime < FAST_CLICK_INTERVAL;
        // The time is updated even for an ignored tap, so taps kept under 500ms apart go on being
        // ignored.
        sLastClickTime = now;
        return fast;
    }
}
