// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves; it does
// only what this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when a load-more starts (the list's end pulled up and released). */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
