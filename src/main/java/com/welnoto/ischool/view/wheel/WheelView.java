/*
 * The state is mCurrentItem plus mOffset. Each row is drawn at its index distance from the current
 * item times mItemHeight, moved up by mOffset. Finger moves and scroller steps both go through
 * turnBy, which adds to the offset. Once the offset reaches half a row, turnBy moves the current
 * item by the rounded number of rows, removes that many rows from the offset and notifies the
 * listener. On release, a fast finger starts an OverScroller fling; otherwise settle animates the
 * leftover offset back to zero. computeScroll feeds each scroller step into turnBy and settles
 * once the scroller ends.
 */
package com.welnoto.ischool.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import com.welnoto.ischool.R;

/**
 * Vertical picker wheel: shows visibleItems rows of its adapter with the current one in the
 * middle band. Dragging or flinging turns it and it settles on the nearest row; a cyclic wheel
 * runs from its last row back to its first. getCurrentItem is the index into the adapter.
 */
public class WheelView extends View {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final OverScroller mScroller;
    /**
     * Rows are 2.2 text heights tall: 16sp at density 2 is 32 px of text, giving (int) 70.4 = 70
     * px rows.
     */
    private final int mItemHeight;
    private final int mTextColor;
    private final int mCurrentTextColor;
    private NumericWheelAdapter mAdapter;
    private int mCurrentItem;
    /**
     * Default row count; onMeasure makes the view exactly this many rows tall.
     */
    private int mVisibleItems = 5;
    private boolean mCyclic;
    /** How far the wheel is turned past the current item, in pixels (positive: towards the next). */
    private float mOffset;
    private float mLastY;
    /**
     * Both fling and startScroll begin at y 0, so this is reset to 0 before each one and the
     * difference between frames is the turn.
     */
    private int mLastScrollerY;
    /**
     * While a finger is down, computeScroll must not settle a partly turned wheel.
     */
    private boolean mTouching;
    private VelocityTracker mVelocityTracker;
    private OnChangedListener mChangedListener;

    /** Told each time the current item changes, by a turn or by setCurrentItem. */
    public interface OnChangedListener {
        void onChanged(WheelView wheel);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = (int) (mTextPaint.getTextSize() * 2.2f);
        mTextColor = getResources().getColor(R.color.wheel_view_text);
        mCurrentTextColor = getResources().getColor(R.color.wheel_view_current_text);
        mLinePaint.setColor(getResources().getColor(R.color.wheel_view_line));
        mLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.list_item_line_height));
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        // Keeps the index inside the new adapter; for an empty adapter, min gives -1 and max lifts
        // it to 0.
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, count() - 1));
        mOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setCurrentItem(int index) {
        if (count() == 0) {
            return;
        }
        mScroller.forceFinished(true);
        mOffset = 0;
        // Cyclic wraps: with 10 rows, -1 becomes 9 and 23 becomes 3. Non-cyclic clamps to 0..9.
        // The listener is told even when the index stays the same.
        mCurrentItem = mCyclic ? ((index % count()) + count()) % count() : Math.max(0, Math.min(index, count() - 1));
        invalidate();
        if (mChangedListener != null) {
            mChangedListener.onChanged(this);
        }
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mChangedListener = listener;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits exactly mVisibleItems rows plus padding. The width fits the sample text
        // plus one row height of margin.
        int height = resolveSize(mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize((int) mTextPaint.measureText("0000 年") + mItemHeight, widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int count = count();
        // With 5 visible rows, half is 3, and rows -3..3 are drawn: one beyond each edge, so a row
        // sliding in is already painted.
        int half = mVisibleItems / 2 + 1;
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Moves the baseline so the glyphs' ink is centred on y rather than sitting on it.
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        for (int i = -half; i <= half && count > 0; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * mItemHeight - mOffset;
            // This runs from 0 at the centre to 1 at half + 0.5 rows away, so alpha falls from 255
            // at the centre to 51 at and beyond that distance.
            float distance = Math.min(1f, Math.abs(y - centerY) / (mItemHeight * (half + 0.5f)));
            mTextPaint.setColor(i == 0 ? mCurrentTextColor : mTextColor);
            // Rows fade towards the top and bottom edges.
            mTextPaint.setAlpha((int) (255 * (1 - distance * 0.8f)));
            canvas.drawText(mAdapter.getItemText(index), centerX, y + baseline, mTextPaint);
        }
        // The two lines frame the middle band, one row tall, around the vertical centre.
        float top = centerY - mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no rows, touches are not consumed and pass on to the parent.
        if (count() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                mScroller.forceFinished(true);
                mLastY = event.getY();
                // Stops a scrolling parent from taking over the drag partway through.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives a positive delta, which turns towards the next item.
                turnBy(mLastY - event.getY());
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                mVelocityTracker.computeCurrentVelocity(1000);
                // Negated because the wheel turns opposite to the finger's direction, matching
                // turnBy's sign.
                int velocity = (int) -mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mLastScrollerY = 0;
                // A release faster than two rows per second flings; with 70 px rows, that means
                // faster than 140 px/s.
                if (Math.abs(velocity) > mItemHeight * 2) {
                    // The fling may travel at most the whole adapter's height either way from 0.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -mItemHeight * count(), mItemHeight * count());
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Scroller positions are absolute from 0, so only the change since the last frame is
            // applied.
            turnBy(y - mLastScrollerY);
            mLastScrollerY = y;
            if (mScroller.isFinished()) {
                settle();
            }
            postInvalidateOnAnimation();
        } else if (!mTouching && Math.round(mOffset) != 0) {
            settle();
        }
    }

    /** Turns the wheel to rest on the nearest row. */
    private void settle() {
        // An offset of 20 px scrolls -20 px back to the current row; an offset that reached a
        // neighbour would already have moved mCurrentItem.
        int distance = -Math.round(mOffset);
        if (distance == 0) {
            mOffset = 0;
            invalidate();
            return;
        }
        mLastScrollerY = 0;
        // A 200 ms animation whose steps reach turnBy through computeScroll.
        mScroller.startScroll(0, 0, 0, distance, 200);
        postInvalidateOnAnimation();
    }

    private void turnBy(float dy) {
        int count = count();
        if (count == 0) {
            return;
        }
        mOffset += dy;
        // Rounding switches rows at half a row: with 70 px rows, an offset of 36 gives one step
        // and leaves -34, so the new row is shown slightly below the centre.
        int steps = Math.round(mOffset / mItemHeight);
        if (steps != 0) {
            int target = mCurrentItem + steps;
            if (mCyclic) {
                target = ((target % count) + count) % count;
                mOffset -= steps * mItemHeight;
            } else {
                target = Math.max(0, Math.min(target, count - 1));
                // Only the rows actually moved are taken off, so any pull beyond an end stays in
                // the offset for the check below.
                mOffset -= (target - mCurrentItem) * mItemHeight;
            }
            mCurrentItem = target;
            if (mChangedListener != null) {
                mChangedListener.onChanged(this);
            }
        }
        // At the first row a negative offset, or at the last row a positive one, would show blank
        // space, so it is zeroed and any fling is stopped.
        if (!mCyclic && ((mCurrentItem == 0 && mOffset < 0) || (mCurrentItem == count - 1 && mOffset > 0))) {
            // A non-cyclic wheel stops at its first and last rows.
            mOffset = 0;
            mScroller.forceFinished(true);
        }
        invalidate();
    }
}
