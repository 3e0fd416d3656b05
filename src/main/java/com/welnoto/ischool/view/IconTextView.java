package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnoto.ischool.util.FontCustomHelper;

/**
 * TextView drawn in the app's icon font, so a glyph string (R.string.icon_*) shows as its icon.
 */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        // The default textViewStyle keeps the usual TextView appearance.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so the icon font replaces any typeface given by the XML or the style.
        setTypeface(FontCustomHelper.getInstance().getTypeface(context));
    }
}
