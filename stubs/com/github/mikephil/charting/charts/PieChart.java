// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; it does
// only what this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * A pie chart that keeps its data and draws plain slices: each entry's share of the circle in its
 * colour, from the rotation angle on, with the gap between slices, the entry's label and its value
 * (as a percentage of the whole with setUsePercentValues) at the slice's middle, and the hole when
 * enabled. It takes no touches (no rotation, no highlight) and draws no legend or description.
 */
public class PieChart extends View {
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private PieData mData;
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mRotationAngle = 270f;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;
    private final float[] mExtraOffsets = new float[4];
    /** How much of each slice is drawn (0..1), grown by animateY. */
    private float mPhase = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    /** Values are written as their percentage of the whole. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /** Space (dp) kept free around the pie: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    /** In sp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    /** Draws no centre text, so there is nothing to turn on or off. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** Takes no touches, so nothing drags, rotates or highlights. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /**
     * Ignored here, unlike the library's pie, which turns with a drag unless this is false.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Ignored here, unlike the library, which highlights a tapped slice unless this is false.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** Nothing is ever highlighted; the app clears highlights with null. */
    public void highlightValues(Object[] highs) {
    }

    /** Grows the slices from nothing to their full size over the time, eased. */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.getEasingFunctionFromOption(option));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        if (total <= 0) {
            return;
        }
        float left = getPaddingLeft() + dp(mExtraOffsets[0]);
        float top = getPaddingTop() + dp(mExtraOffsets[1]);
        float right = getWidth() - getPaddingRight() - dp(mExtraOffsets[2]);
        float bottom = getHeight() - getPaddingBottom() - dp(mExtraOffsets[3]);
        float radius = Math.min(right - left, bottom - top) / 2;
        if (radius <= 0) {
            return;
        }
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // the gap between slices, as an angle at the rim
        float gap = set.getEntryCount() > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0;

        mPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getValue() / total * 360f * mPhase;
            if (sweep > gap) {
                mPaint.setColor(set.getColor(i));
                canvas.drawArc(mOval, angle + gap / 2, sweep - gap, true, mPaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }

        // labels and values at the middle of each slice, between the hole and the rim
        float labelRadius = mDrawHole ? radius * (1 + mHoleRadius / 100f) / 2 : radius * 0.65f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = entry.getValue() / total * 360f * mPhase;
            double middle = Math.toRadians(angle + sweep / 2);
            float x = cx + labelRadius * (float) Math.cos(middle);
            float y = cy + labelRadius * (float) Math.sin(middle);
            if (entry.getLabel() != null && !entry.getLabel().isEmpty()) {
                mPaint.setColor(mEntryLabelColor);
                mPaint.setTextSize(sp(mEntryLabelTextSize));
                canvas.drawText(entry.getLabel(), x, y, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? entry.getValue() / total * 100f : entry.getValue();
                mPaint.setColor(mData.getValueTextColor());
                mPaint.setTextSize(sp(mData.getValueTextSize()));
                canvas.drawText(mData.formatValue(value), x, y + mPaint.getTextSize(), mPaint);
            }
            angle += sweep;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
