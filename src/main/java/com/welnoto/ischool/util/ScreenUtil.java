package com.welnoto.ischool.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸: screen width and height and the status bar's height in pixels, dp to px.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The device's screen width, for code with no Context at hand. */
    public static int getScreenWidth() {
        // Resources.getSystem() gives the device's display metrics, not the app's own
        // configuration.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system's status_bar_height, or 25dp where the system names none. */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name, because the dimen is not public. getIdentifier returns 0 when the
        // name is not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return dip2px(context, 25);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 is 27.5, which gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
