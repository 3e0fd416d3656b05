package com.welnoto.ischool.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 图标字体: the icon font (assets/iconfont.ttf) that shows the R.string.icon_* glyphs, loaded
 * once; the default typeface when the app ships none.
 */
public class FontCustomHelper {
    private static final String FONT_ASSET = "iconfont.ttf";
    /**
     * volatile lets other threads see a fully built instance through the double-checked lock.
     */
    private static volatile FontCustomHelper sInstance;

    private Typeface mTypeface;

    public static FontCustomHelper getInstance() {
        if (sInstance == null) {
            synchronized (FontCustomHelper.class) {
                if (sInstance == null) {
                    sInstance = new FontCustomHelper();
                }
            }
        }
        return sInstance;
    }

    public synchronized Typeface getTypeface(Context context) {
        if (mTypeface == null) {
            try {
                // The application context keeps the font from holding on to an activity.
                mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                mTypeface = Typeface.DEFAULT;
            }
        }
        return mTypeface;
    }
}
