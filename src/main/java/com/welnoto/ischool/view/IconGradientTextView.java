package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Icon-font text view with an optional gradient fill. GradientTextView already draws in the icon
 * font and reads the Gradient attributes, so this is that view under the name the layouts use.
 */
public class IconGradientTextView extends GradientTextView {

    public IconGradientTextView(Context context) {
        super(context);
    }

    public IconGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All three constructors pass straight through, so inflation with or without a default style
     * behaves as it does for GradientTextView.
     */
    public IconGradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
