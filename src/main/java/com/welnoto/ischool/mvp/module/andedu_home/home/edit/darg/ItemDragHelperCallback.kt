package com.welnoto.ischool.mvp.module.andedu_home.home.edit.darg

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag-to-reorder for a list whose adapter is an [OnItemMoveListener]. Drags are started by the
 * adapter itself (ItemTouchHelper.startDrag), not by a long press here; an item is dropped only
 * over one of its own view type, and nothing is swiped away.
 */
class ItemDragHelperCallback : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // In a grid an item moves in four directions, in a list only up and down.
        val dragFlags = if (recyclerView.layoutManager is GridLayoutManager)
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        else
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        // The swipe flags are 0, so no item can be swiped.
        return makeMovementFlags(dragFlags, 0)
    }

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Items of different view types never change places.
        return current.itemViewType == target.itemViewType
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // If the adapter is not an OnItemMoveListener, the move is refused and the item stays
        // where it was.
        val listener = recyclerView.adapter as? OnItemMoveListener ?: return false
        listener.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper that the item is now at the target position, so the
        // drag goes on from there.
        return true
    }

    /**
     * This is never called, because no swipe direction is enabled.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false
}
