/*
 * Decides, gesture by gesture, whether a touch is a horizontal row swipe or normal list handling.
 * onInterceptTouchEvent records the down point and the touched row, and takes over once horizontal
 * travel passes the slop and beats vertical travel. onTouchEvent then scrolls that row's content
 * with the finger and snaps it open or shut on release. mOpenRow holds the one row left open, and
 * mClosing marks a gesture spent only on closing it.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose rows slide left under a horizontal swipe to show a button laid out past their
 * right edge (the row's last child, e.g. "delete"). A row released more than half open stays open;
 * a touch on another row or hiddenRight() closes it.
 */
public class SwipeListView extends ListView {
    /**
     * System touch slop in pixels; horizontal travel must exceed it before a swipe starts, so taps
     * and small jitters still reach the rows.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private View mTouchRow;
    private View mOpenRow;
    private boolean mSwiping;
    private boolean mClosing;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Closes the open row, if any.
     */
    public void hiddenRight() {
        if (mOpenRow != null) {
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    // A touch outside the open row only closes it: the rest of that gesture is
                    // swallowed so it clicks nothing.
                    hiddenRight();
                    mClosing = true;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A row whose rightWidth is 0 never swipes, and a mostly vertical drag is left to
                // the list so that it still scrolls.
                if (mTouchRow != null && rightWidth(mTouchRow) > 0
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    return true;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mClosing) {
            int action = ev.getActionMasked();
            // Stays set through the moves of the swallowed gesture and clears on its up or cancel.
            mClosing = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            return true;
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        int right = rightWidth(mTouchRow);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int start = mTouchRow == mOpenRow ? right : 0;
                // Offset from the down point, starting open or closed. With a 200 px button, a
                // closed row dragged 80 px left gives 0 - (-80) = 80, and an open row dragged 150
                // px right gives 200 - 150 = 50; the clamp keeps it within 0 to 200.
                int scroll = (int) (start - (ev.getX() - mDownX));
                mTouchRow.scrollTo(Math.max(0, Math.min(right, scroll)), 0);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With right at 200, a release at scroll 80 snaps shut and one at 120 snaps open;
                // exactly 100 shuts.
                if (mTouchRow.getScrollX() > right / 2) {
                    mTouchRow.scrollTo(right, 0);
                    mOpenRow = mTouchRow;
                } else {
                    mTouchRow.scrollTo(0, 0);
                    if (mOpenRow == mTouchRow) {
                        mOpenRow = null;
                    }
                }
                mSwiping = false;
                break;
        }
        return true;
    }

    private static int rightWidth(View row) {
        // A row that is not a ViewGroup, or has only one child, counts as having no button, and a
        // button not yet laid out measures 0.
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) row;
            return group.getChildAt(group.getChildCount() - 1).getWidth();
        }
        return 0;
    }
}
