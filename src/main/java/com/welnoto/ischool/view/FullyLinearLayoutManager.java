package com.welnoto.ischool.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for a RecyclerView placed inside a scroll view: the list wraps all its rows
 * (LinearLayoutManager measures every row when the RecyclerView's height is wrap_content) and never
 * scrolls by itself, so the outer scroll view scrolls the page smoothly.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * The list never scrolls itself, so drags reach the outer scroll view.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /**
     * The same applies to horizontal lists.
     */
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
