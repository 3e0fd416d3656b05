/*
 * Detects the soft keyboard showing and hiding by measuring the window's visible height on every
 * global layout of the decor view. The first layout only records a baseline. After that, a change
 * of more than 200px calls the listener with the difference and moves the baseline; smaller
 * changes are ignored. setListener builds an instance that stays alive only through the layout
 * listener it registers, and nothing here unregisters it.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听: watches how much of the activity's window stays visible; a drop of more
 * than 200px means the keyboard came up, a rise of as much that it went down (height = the change).
 */
public class SoftKeyBoardListener {
    /**
     * Height changes of 200px or less do not count as keyboard moves.
     */
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private final View mRootView;
    private int mVisibleHeight;
    private OnSoftKeyBoardChangeListener mListener;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private SoftKeyBoardListener(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // Zero means no layout has been seen yet, so this pass only stores the starting
                // height.
                if (mVisibleHeight == 0) {
                    mVisibleHeight = visibleHeight;
                    return;
                }
                // For example, with a 1920px baseline the keyboard leaves 1100px visible, giving
                // keyboardShow(820) and a new baseline of 1100; closing it brings back 1920 and
                // gives keyboardHide(820).
                if (mVisibleHeight - visibleHeight > KEYBOARD_MIN_HEIGHT) {
                    if (mListener != null) {
                        mListener.keyBoardShow(mVisibleHeight - visibleHeight);
                    }
                    // The baseline moves even when no listener is set, so later changes are
                    // measured from the current state.
                    mVisibleHeight = visibleHeight;
                } else if (visibleHeight - mVisibleHeight > KEYBOARD_MIN_HEIGHT) {
                    if (mListener != null) {
                        mListener.keyBoardHide(visibleHeight - mVisibleHeight);
                    }
                    mVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The instance is not returned; each call registers one more watcher on the activity's
        // decor view.
        new SoftKeyBoardListener(activity).mListener = listener;
    }
}
