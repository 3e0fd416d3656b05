/*
 * Clips the normal ImageView drawing to a circle that is rebuilt on every onDraw, so size or
 * padding changes need no extra bookkeeping.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round image (avatars, school icons): the picture is centre-cropped and clipped to the largest
 * circle that fits inside the padding.
 */
public class CircleImageView extends ImageView {
    private final Path mClip = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Content box size: e.g. a 100×80 view with 10 padding all round gives 80×60, so the
        // circle is centred at (50,40) with radius 30.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        mClip.reset();
        mClip.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // Saving before the clip and restoring afterwards keeps the clip from affecting anything
        // drawn after super.onDraw.
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
