package com.welnoto.ischool.util;

import android.content.res.Resources;

/**
 * dp / px conversion with the device's density, for code that has no Context at hand.
 */
public class UnitUtil {

    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest. For example, 1.5dp at density 3 is 4.5,
        // which gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
