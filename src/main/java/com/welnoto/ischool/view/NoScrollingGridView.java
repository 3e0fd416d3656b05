package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView inside a scrolling parent that takes the full height of all its rows instead of
 * scrolling by itself.
 */
public class NoScrollingGridView extends GridView {

    public NoScrollingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parent's height spec is ignored. Integer.MAX_VALUE >> 2 still fits the 30 bits a
     * MeasureSpec keeps for size, so the grid grows to the height of all its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As in NoScrollingListView: an AT_MOST height this large lets every row be measured.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
