package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Menu button with an icon-font glyph over its title. TextIconButton is that button (read from
 * the TextIconButton attributes), so this only gives it the name the "mine" layout uses.
 */
public class IconTextButton extends TextIconButton {

    /**
     * Only the layout-inflation constructor is defined.
     */
    public IconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
