package com.welnoto.ischool.mvp.module.andedu_home.home.edit.darg

/**
 * Implemented by an adapter whose items can be dragged: moves the item at fromPosition to
 * toPosition in its data and tells the list.
 */
interface OnItemMoveListener {
    /**
     * Called on each step of a drag, with adapter positions.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
