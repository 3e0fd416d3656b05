package com.welnoto.ischool.util;

import android.content.res.Resources;

/**
 * 单位换算。
 */
public class ConvertUtils {

    /** dp 转 px（四舍五入） */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds half up for positive values: 10dp at density 2.75 is 27.5 + 0.5,
        // giving 28.
        return (int) (dp * density + 0.5f);
    }
}
