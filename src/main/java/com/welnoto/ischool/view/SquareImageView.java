/*
 * An ImageView that is always exactly as tall as it is wide, whatever height its parent offers.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal measure, the height is replaced by the measured width, so a 300 px wide
        // view measures 300 by 300 even if the height spec asked for less or more.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

}
