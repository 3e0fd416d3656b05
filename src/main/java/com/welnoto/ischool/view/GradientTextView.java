/*
 * Text view that can paint its text with a two-color linear gradient and always uses the typeface
 * supplied by FontCustomHelper. Only the two-argument constructor reads the gradient settings from
 * attributes. onLayout then builds a shader sized to the current width or height.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.FontCustomHelper;

public class GradientTextView extends TextView {
    private boolean isGradient;
    private boolean isVertical;
    private boolean isHorizontal;
    private int topColor;
    private int bottomColor;

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Gradient);

        isGradient = array.getBoolean(0, false);
        isVertical = array.getBoolean(6, false);
        isHorizontal = array.getBoolean(5, false);
        // When the attributes are missing, the start color defaults to black and the end color to
        // white.
        topColor = array.getColor(4, Color.BLACK);
        bottomColor = array.getColor(1, Color.WHITE);
        array.recycle();
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The shader is rebuilt on each layout so it spans the view's current size: top to bottom
        // when isVertical is set, otherwise left to right.
        if (isGradient) {
            if (isVertical) {
                getPaint().setShader(new LinearGradient(0, 0, 0, getHeight(), topColor, bottomColor, Shader.TileMode.REPEAT));
            } else {
                getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, topColor, bottomColor, Shader.TileMode.REPEAT));
            }
        }
    }

    @Override
    public Typeface getTypeface() {
        return FontCustomHelper.getInstance().getTypeface(getContext());
    }

    @Override
    public void setTypeface(Typeface face) {
        // The passed typeface is ignored, and the helper's typeface is always applied.
        super.setTypeface(FontCustomHelper.getInstance().getTypeface(getContext()));
    }
}
