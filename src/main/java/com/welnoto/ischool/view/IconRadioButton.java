package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.welnoto.ischool.util.FontCustomHelper;

/**
 * Tab button of a RadioGroup whose text is an icon-font glyph over its title; it has no radio
 * circle, the checked tab is told by its text (solid glyph) and its text colour state list.
 */
public class IconRadioButton extends RadioButton {

    public IconRadioButton(Context context) {
        this(context, null);
    }

    public IconRadioButton(Context context, AttributeSet attrs) {
        // The platform radio button style is the default, so the usual background and text
        // appearance still apply.
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public IconRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Removes the radio circle. The glyph and title are centred instead.
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
        setTypeface(FontCustomHelper.getInstance().getTypeface(context));
    }
}
