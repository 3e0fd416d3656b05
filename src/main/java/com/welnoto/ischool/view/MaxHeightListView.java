package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that wraps its rows but grows no taller than the height given by setMaxHeight; past
 * that it scrolls.
 */
public class MaxHeightListView extends ListView {
    /**
     * 0 until setMaxHeight is called, which means no limit.
     */
    private int mMaxHeight;

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param maxHeight in pixels; 0 or less means no limit
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // An UNSPECIFIED spec carries no usable size, so the cap is used instead. For example,
            // with a cap of 500, a parent offering 800 gives 500, and a parent offering 300 keeps
            // 300.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
                size = mMaxHeight;
            }
            // AT_MOST lets the list wrap short content. An EXACTLY height from the parent also
            // becomes only an upper bound.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
