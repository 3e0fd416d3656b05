/*
 * ViewGroup extensions for inflating a layout into the group, listing or indexing its direct
 * children, and collecting its leaf views by recursion; Java callers see them as ViewGroupUtils.
 */
@file:JvmName("ViewGroupUtils")

package com.welnoto.ischool.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

@JvmOverloads
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

val ViewGroup.children: List<View>
    get() = (0 until childCount).map(::getChildAt)

/**
 * 获取ViewGroup的所有递归View
 *
 * @receiver ViewGroup
 * @return List<View>
 */
val ViewGroup.views: List<View>
    get() = (0 until childCount).map { getChildAt(it).run {
        // A nested ViewGroup is replaced by its own leaves, so containers never appear in the
        // result and an empty one adds nothing.
        if(this is ViewGroup) views else listOf(this)
    } }.flatten()

operator fun ViewGroup.get(pos: Int): View {
    return getChildAt(pos)
}
