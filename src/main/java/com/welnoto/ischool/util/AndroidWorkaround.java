package com.welnoto.ischool.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.reflect.Method;

/**
 * 虚拟导航栏适配: on devices with an on-screen navigation bar, a screen drawn under a translucent
 * status bar keeps its content above the navigation bar by sizing the content view to the
 * window's visible frame whenever that changes.
 */
public class AndroidWorkaround {
    private final View mContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    /** Keeps content (android.R.id.content) within the visible frame. */
    public static void assistActivity(View content) {
        // Not kept in a field: the layout listener registered in the constructor holds the
        // instance as long as the view tree lives.
        new AndroidWorkaround(content);
    }

    private AndroidWorkaround(View content) {
        mContent = content;
        mLayoutParams = content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    private void resizeContent() {
        Rect r = new Rect();
        mContent.getWindowVisibleDisplayFrame(r);
        // The bottom is used, not the height, because the content starts at the top of the window
        // under the translucent status bar.
        int usableHeight = r.bottom;
        // Only on a change, since requestLayout causes another global layout, which would
        // otherwise run this again without end.
        if (usableHeight != mUsableHeightPrevious && mLayoutParams != null) {
            mLayoutParams.height = usableHeight;
            mContent.requestLayout();
            mUsableHeightPrevious = usableHeight;
        }
    }

    /** The system's config_showNavigationBar, unless the qemu.hw.mainkeys property overrides it. */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // An internal resource, so looked up by name; 0 when the system has none.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is hidden, so it is reached by reflection. get is static, so the
            // receiver passed to invoke is ignored.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String navBarOverride = (String) get.invoke(systemProperties, "qemu.hw.mainkeys");
            // "1" means hardware keys, so no on-screen bar; any other value keeps the resource's
            // answer.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // no such property: keep the resource's answer
        }
        return hasNavigationBar;
    }
}
