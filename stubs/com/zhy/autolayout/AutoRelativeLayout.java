// Stand-in for AutoLayout (com.zhy:autolayout), which no registry serves; it does only what this
// app calls.
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The app only places and finds this layout; it lays out its children as a RelativeLayout (the
 * library's scaling of design-pixel sizes to the screen is not done).
 */
public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
