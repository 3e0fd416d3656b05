package com.welnoto.ischool.view.RecyclerViewWithFooter;

/**
 * Called by RecyclerViewWithFooter when its "loading" footer comes into sight.
 */
public interface OnLoadMoreListener {
    /**
     * Runs on the UI thread, at most once per arming of the footer.
     */
    void onLoadMore();
}
