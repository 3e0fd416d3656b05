/*
 * Switches the status bar to dark icons on a light background. The MIUI and Flyme methods reach
 * those systems' own flags by reflection and return false on any failure, so a caller can try the
 * next route. SetStatusBarLightMode6 uses the stock flag on Android 6 and later. Each method works
 * on its own, with no shared state.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏浅色模式 (dark icons on a light bar): MIUI's and Flyme's own switches, reached by
 * reflection (false where the system has none), and the stock one of Android 6+.
 */
public class StatusBarHelper {

    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; masking with just the dark flag sets it
            // (value = flag) or clears it (value = 0) and leaves every other extra flag alone.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            // Both fields are private, so they must be made accessible before they can be read or
            // written.
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the one bit changes, e.g. flags 0b0101 with bit 0b0010 become 0b0111 for dark
            // and return to 0b0101 when cleared.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // The edited attributes take effect only once they are set back on the window.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Android 6+: dark status bar icons. */
    public static void SetStatusBarLightMode6(Activity activity) {
        // Below Android 6 nothing happens, because the light status bar flag exists only from API
        // 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR keeps the flags that are already set; this method only ever adds the light flag
            // and never clears it.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
