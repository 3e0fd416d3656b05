// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves; it does
// only what this app calls.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Material spinner header: a disc (in the primary colour) with an arc that grows as the header is
 * pulled, turning while refreshing.
 */
public class MaterialHeader extends View implements RefreshHeader {
    private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private float mPercent;
    private boolean mRefreshing;

    public MaterialHeader(Context context) {
        super(context);
        mDiscPaint.setColor(Color.WHITE);
        mArcPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView() {
        return this;
    }

    /** The first colour fills the disc, the second (if any) draws the arc. */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            mDiscPaint.setColor(colors[0]);
        }
        if (colors.length > 1) {
            mArcPaint.setColor(colors[1]);
        }
        invalidate();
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
        float radius = 20 * getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, mDiscPaint);
        float inner = radius * 0.6f;
        mArc.set(cx - inner, cy - inner, cx + inner, cy + inner);
        if (mRefreshing) {
            float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
            canvas.drawArc(mArc, start, 270, false, mArcPaint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(mArc, -90, 270 * Math.min(1f, mPercent), false, mArcPaint);
        }
    }
}
