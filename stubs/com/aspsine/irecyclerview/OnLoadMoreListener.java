// Stand-in for IRecyclerView (com.aspsine:irecyclerview), which no registry serves; it does only
// what this app calls.
package com.aspsine.irecyclerview;

/** Called when the list comes to rest with its last row (the load-more footer) in sight. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
