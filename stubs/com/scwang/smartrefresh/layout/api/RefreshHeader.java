// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves; it does
// only what this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** A pull-to-refresh header: SmartRefreshLayout shows its view above the content. */
public interface RefreshHeader {
    View getView();

    void setPrimaryColors(int... colors);

    /** percent: how far the header is pulled out, 1 being its full height. */
    void onMoving(float percent);

    void onRefreshing(boolean refreshing);
}
