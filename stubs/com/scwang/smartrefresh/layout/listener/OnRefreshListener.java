// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves; it does
// only what this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when a refresh starts (pulled and released, or autoRefresh). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
