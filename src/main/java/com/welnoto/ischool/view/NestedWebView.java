package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welnoto.ischool.webview.SchoolWebView;

/**
 * The app's web view inside a CoordinatorLayout: its vertical drags are offered to the parent as
 * nested scrolls first (so a collapsing title or app bar moves before the page scrolls), and what
 * the parent leaves scrolls the page.
 */
public class NestedWebView extends SchoolWebView {
    private final int[] mScrollOffset = new int[2];
    private final int[] mScrollConsumed = new int[2];
    private int mLastY;
    private int mNestedOffsetY;

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public void openUrl(String url) {
        openUrl(getContext(), url);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The copy takes the offsets below and is recycled at the end. The caller's event is never
        // changed.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts with no shift carried over from earlier parent moves.
            mNestedOffsetY = 0;
        }
        // The unshifted Y of the touch, used for every delta.
        int eventY = (int) event.getY();
        // The view itself may have been moved by the parent; the page sees the touch where it
        // would be without that move.
        event.offsetLocation(0, mNestedOffsetY);
        boolean handled;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handled = super.onTouchEvent(event);
                mLastY = eventY;
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up. For example, last Y 500 and now 480 give 20.
                int deltaY = mLastY - eventY;
                // Cleared, so a pre-scroll the parent declines leaves no stale shift in mLastY
                // below.
                mScrollOffset[1] = 0;
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    // If the parent takes 12 of a 20 px drag, the page gets the remaining 8.
                    deltaY -= mScrollConsumed[1];
                    event.offsetLocation(0, -mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                }
                // The parent moved this view, so the next delta is measured from the touch's
                // position relative to the moved view.
                mLastY = eventY - mScrollOffset[1];
                int oldScrollY = getScrollY();
                handled = super.onTouchEvent(event);
                // How far the page really scrolled. The rest of deltaY is offered to the parent as
                // unconsumed.
                int consumedY = getScrollY() - oldScrollY;
                if (dispatchNestedScroll(0, consumedY, 0, deltaY - consumedY, mScrollOffset)) {
                    mNestedOffsetY += mScrollOffset[1];
                    mLastY -= mScrollOffset[1];
                }
                break;
            }
            default:
                // Up, cancel and every other action, including a second finger, end the nested
                // scroll.
                handled = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        event.recycle();
        return handled;
    }
}
