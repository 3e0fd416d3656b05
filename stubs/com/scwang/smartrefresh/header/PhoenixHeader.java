// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves; it does
// only what this app calls.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * "Phoenix" header: a sky in the primary colour with a sun that rises as the header is pulled and
 * whose rays turn while refreshing.
 */
public class PhoenixHeader extends View implements RefreshHeader {
    private final Paint mSunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSkyColor = Color.rgb(0x3E, 0x8E, 0xF7);
    private float mPercent;
    private boolean mRefreshing;

    public PhoenixHeader(Context context) {
        super(context);
        mSunPaint.setColor(Color.rgb(0xFF, 0xD5, 0x4F));
        mSunPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView() {
        return this;
    }

    /** The first colour is the sky. */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            mSkyColor = colors[0];
            invalidate();
        }
    }

    @Override
    public void onMoving(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    public void onRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mSkyColor);
        float density = getResources().getDisplayMetrics().density;
        float radius = 12 * density;
        float cx = getWidth() / 2f;
        // The sun climbs from below the bottom edge to the middle as the pull reaches 100%.
        float cy = getHeight() + radius - (getHeight() / 2f + radius) * Math.min(1f, mPercent);
        canvas.drawCircle(cx, cy, radius, mSunPaint);
        float angle = mRefreshing ? (SystemClock.uptimeMillis() % 2000) * 0.18f : mPercent * 90;
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < 8; i++) {
            canvas.drawLine(cx, cy - radius * 1.4f, cx, cy - radius * 1.9f, mSunPaint);
            canvas.rotate(45, cx, cy);
        }
        canvas.restore();
        if (mRefreshing) {
            postInvalidateOnAnimation();
        }
    }
}
