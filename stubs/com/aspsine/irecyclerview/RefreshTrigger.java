// Stand-in for IRecyclerView (com.aspsine:irecyclerview), which no registry serves; it does only
// what this app calls.
package com.aspsine.irecyclerview;

/**
 * Implemented by a refresh header view to follow the pull: IRecyclerView calls these as the
 * header is pulled, released, refreshes and goes back.
 */
public interface RefreshTrigger {
    void onStart(boolean automatic, int headerHeight, int finalHeight);

    /** moved: how far the header is pulled out, in pixels. */
    void onMove(boolean finished, boolean automatic, int moved);

    void onRefresh();

    void onComplete();

    void onReset();
}
