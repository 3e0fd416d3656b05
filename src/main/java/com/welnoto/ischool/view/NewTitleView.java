package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welnoto.ischool.R;

/**
 * 新版标题栏: the same bar as TitleView in the light style, dark text on white with a grey
 * bottom line.
 */
public class NewTitleView extends TitleView {

    /**
     * Both constructors take the light colours.
     */
    public NewTitleView(Context context) {
        this(context, null);
    }

    public NewTitleView(Context context, AttributeSet attrs) {
        // These three colour resources select the light style of TitleView.
        super(context, attrs, R.color.new_title_view_background, R.color.new_title_view_text,
                R.color.new_title_view_line);
    }
}
