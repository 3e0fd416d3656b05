// Stand-in for IRecyclerView (com.aspsine:irecyclerview), which no registry serves; it does only
// what this app calls.
package com.aspsine.irecyclerview;

/** Called when a pull-to-refresh (or setRefreshing(true)) starts refreshing. */
public interface OnRefreshListener {
    void onRefresh();
}
