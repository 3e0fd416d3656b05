package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView inside a ScrollView that shows all its rows. NoScrollingListView already measures its
 * full content height, so this is that view under the name the school layout uses.
 */
public class ListViewForScrollView extends NoScrollingListView {

    /**
     * Adds nothing to NoScrollingListView. Layout inflation creates it through this attribute
     * constructor.
     */
    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
