package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Body text of a homework or notice post: the post's text is plain (as typed when sending), shown
 * whole, and can be copied from getText by a long press handler.
 */
public class MixtureTextView extends TextView {

    public MixtureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
