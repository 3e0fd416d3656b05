/*
 * Drives an editable grid of app shortcuts: a favourites group comes first, then the other groups,
 * and each group is preceded by one header row. setData builds the displayed groups plus
 * rawGroups, which keeps every group's original membership, and updateHeaderPositions maps each
 * group to its header's flat adapter position. getItemViewType, getMenuItem and onBindViewHolder
 * turn a flat position into a group and an index through headerPositions. Tapping an item's op
 * button runs moveToOther or moveToFavor, which change the lists, recompute headerPositions and
 * then notify, while a bitmap mirror slides to the target cell. Long-press or a slow drag on a
 * favourite starts ItemTouchHelper, which reorders through onItemMove.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home.edit

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.module.andedu_home.home.edit.darg.OnItemMoveListener
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.view.IconTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.extensions.LayoutContainer

/**
 * The ItemTouchHelper is kept so that favourite holders can start a drag themselves from their
 * long-click and touch listeners.
 */
class AppAdapter(private val context: Context, private val helper: ItemTouchHelper) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    OnItemMoveListener {
    /**
     * Time of the last ACTION_DOWN on a favourite, in milliseconds. It is one adapter field shared
     * by every holder, and it is reset to 0 on up or cancel.
     */
    private var startTime: Long = 0
    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    private var appItemClickListener: ((View, Int) -> Unit) = { _, _ -> }

    /**
     * Displayed groups in on-screen order; index 0 is always the favourites group, and its list is
     * what favorApps returns.
     */
    private var groups: MutableList<NewMenuModel> = mutableListOf()
    /**
     * Flat adapter position of each group's header, kept parallel to groups; it must be rebuilt
     * after any list size change before positions are resolved again.
     */
    private val headerPositions: MutableList<Int> = mutableListOf()
    /**
     * Copies of the incoming groups, taken before favourites are filtered out, so a removed
     * favourite can be returned to the group it came from.
     */
    private val rawGroups: MutableList<NewMenuModel> = mutableListOf()

    // 默认情况下，常用应用库就是第一组数据
    val favorApps: MutableList<NewMenuModel.NewMenuItem>
        get() = groups.first().list

    /**
     * Replaces all content. The incoming objects are mutated: the first is retitled, and the later
     * groups lose every item whose id is in the favourites.
     */
    fun setData(data: List<NewMenuModel>) {
        groups.clear()
        rawGroups.clear()
        if (data.isNotEmpty()) {
            data.forEach {
                val group = NewMenuModel().apply {
                    title = it.title
                    order = it.order
                    isFold = it.isFold
                    list = mutableListOf()
                }
                // A fresh list holds the items, so the later removeAll on the incoming groups
                // leaves rawGroups with full membership.
                group.list.addAll(it.list)
                rawGroups.add(group)
            }
            // The first incoming group object itself becomes the favourite group and is renamed;
            // favorApps reads its list, so each setData's first group is the favourites.
            groups.add(data.first())
            groups.first().title = ResourceHelper.getString(R.string.app_favor_title)
            // Every group after the first is filtered by id. For example, with favourites ids
            // {a,b} and group 2 holding [a,c], group 2 shows [c].
            data.takeLast(data.size - 1).forEach {
                it.list.removeAll { menuItem ->
                    favorApps.any { item ->
                        item.id == menuItem.id
                    }
                }
                groups.add(it)
            }
        }
        // Header positions must exist before notifyDataSetChanged, because binding resolves
        // positions through them.
        updateHeaderPositions()
        notifyDataSetChanged()
    }

    /**
     * Each next header sits after the previous header and its items. For example, group sizes
     * [3,5,2] give [0,4,10]; the last group needs no successor.
     */
    private fun updateHeaderPositions() {
        headerPositions.clear()
        headerPositions.add(0)
        groups.take(groups.size - 1).forEach {
            headerPositions.add(headerPositions.last() + it.list.size + COUNT_PRE_FAVOR_HEADER)
        }
    }

    /**
     * Returns the first item slot of the non-favourite group whose raw copy holds the item's id,
     * which is where moveToOther inserts it.
     */
    private fun getTargetViewPosition(item: NewMenuModel.NewMenuItem): Int {
        var groupId = 0
        // Index 0 is skipped as the favourites; a later match overwrites an earlier one, so the
        // last matching group wins.
        rawGroups.takeLast(rawGroups.size - 1).withIndex().forEach { (index, group) ->
            if (group.list.any { menuItem ->
                    menuItem.id == item.id
                }) {
                groupId = index + 1
            }
        }
        // With no match, groupId stays 0 and the result is headerPositions[0] + 1 = 1, the first
        // favourite slot.
        if (groupId < headerPositions.size) {
            return headerPositions[groupId] + COUNT_PRE_FAVOR_HEADER
        }
        return 0
    }

    /**
     * Finds the group by taking the first header past the position and stepping back one. For
     * example, with headers [0,4,10] and position 6, the header found is 10 at index 2, so the
     * group is 1 and the index is 6-4-1 = 1.
     */
    private fun getMenuItem(position: Int): NewMenuModel.NewMenuItem {
        var groupIndex = headerPositions.indexOfFirst {
            it > position
        }
        // No header after the position means it is in the last group.
        groupIndex = if (groupIndex != -1) groupIndex - 1 else headerPositions.size - 1
        val index = position - headerPositions[groupIndex] - COUNT_PRE_FAVOR_HEADER
        return groups[groupIndex].list[index]
    }

    /**
     * Moves a favourite back to its original group(s). The data changes first, then headers are
     * recomputed, then the move is notified.
     */
    private fun moveToOther(holder: ItemViewHolder, targetPosition: Int) {
        var currentPosition = holder.adapterPosition
        // Favourite slots start at position 1, so the list index is one less. A position past the
        // favourites is ignored.
        val moveIndex = currentPosition - 1
        if (moveIndex > favorApps.size - 1) {
            return
        }
        val moveItem = favorApps[moveIndex]
        // 从常用库中移除
        favorApps.remove(moveItem)
        // The item is put at the front of every displayed group whose raw copy contains it,
        // matching the slot getTargetViewPosition reported.
        rawGroups.takeLast(rawGroups.size - 1).withIndex().forEach { (index, group) ->
            if (group.list.any { menuItem ->
                    menuItem.id == moveItem.id
                }) {
                groups[index + 1].list.add(0, moveItem)
            }
        }

        updateHeaderPositions()
        // The target is one less because removing a favourite shifts every later slot up. For
        // example, with 3 favourites and headers [0,4], the target 5 becomes position 4 once
        // headers are [0,3].
        notifyItemMoved(currentPosition, targetPosition - 1)
    }

    /**
     * Moves an item from another group to the end of the favourites. The list change is immediate,
     * and only the notify is delayed by space ms, which defaults to the translate animation's
     * length; callers pass 0 to notify at once.
     */
    private fun moveToFavor(holder: ItemViewHolder, space: Long = ANIM_DURATION) {
        var currentPosition = holder.adapterPosition
        // A holder with NO_POSITION (mid-change) moves nothing.
        if (currentPosition == RecyclerView.NO_POSITION) return

        var groupIndex = headerPositions.indexOfFirst {
            it > currentPosition
        }
        // Same header search as getMenuItem, so the removed item is exactly the one bound at this
        // position.
        groupIndex = if (groupIndex != -1) groupIndex - 1 else headerPositions.size - 1
        val index = currentPosition - headerPositions[groupIndex] - COUNT_PRE_FAVOR_HEADER
        val moveItem = groups[groupIndex].list[index]
        groups[groupIndex].list.removeAt(index)

        // After appending, the new item's position is favorApps.size (the last index + 1 for the
        // header), which is what the delayed notify uses.
        favorApps.add(moveItem)

        updateHeaderPositions()

        // The timer's callback is moved to the main thread before notifying the RecyclerView.
        Observable.timer(space, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                notifyItemMoved(currentPosition, favorApps.size - 1 + COUNT_PRE_FAVOR_HEADER)
            }
    }

    /**
     * Animates a snapshot of targetView from its current cell to (targetX, targetY) in the
     * RecyclerView's parent. The real view is hidden for the duration.
     */
    private fun startAnimation(targetRv: RecyclerView, targetView: View, targetX: Int, targetY: Int) {
        val contentParent = targetRv.parent as ViewGroup
        val mirror = addMirrorView(contentParent, targetRv, targetView)
        // The animation takes deltas, not coordinates: the offset from the view's current left/top
        // to the target.
        val translateAnimation = getTranslateAnimator((targetX - targetView.left).toInt(),
                (targetY - targetView.top).toInt())

        // Hiding the real view leaves only the mirror visible while it slides; onAnimationEnd
        // restores the view and removes the mirror.
        targetView.visibility = View.INVISIBLE
        mirror.startAnimation(translateAnimation)
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                contentParent.removeView(mirror)
                targetView.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Builds an ImageView holding a bitmap snapshot of targetView and adds it to parent at the
     * view's spot.
     */
    private fun addMirrorView(parent: ViewGroup, shadowRv: RecyclerView, targetView: View): ImageView {
        // Clearing an old cache first makes the snapshot reflect the view's current drawing.
        targetView.destroyDrawingCache()
        targetView.isDrawingCacheEnabled = true
        val mirror = ImageView(shadowRv.context).also {
            // The bitmap is taken before the drawing cache is turned off just below.
            val bitmap = Bitmap.createBitmap(targetView.drawingCache)
            it.setImageBitmap(bitmap)
            targetView.isDrawingCacheEnabled = false
            val location = IntArray(2)
            targetView.getLocationOnScreen(location)

            val rvLocation = IntArray(2)
            shadowRv.getLocationOnScreen(rvLocation)

            val params = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
            // The left margin is the view's screen x; the top is its screen y made relative to the
            // RecyclerView's screen y.
            params.setMargins(location[0], location[1] - rvLocation[1],
                    0, 0)
            parent.addView(it, params)
        }
        return mirror
    }

    /**
     * Translates from the view's own origin to absolute pixel offsets over ANIM_DURATION.
     */
    private fun getTranslateAnimator(targetX: Int, targetY: Int): TranslateAnimation {
        val translateAnimation = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0f,
                TranslateAnimation.ABSOLUTE,
                targetX.toFloat(),
                TranslateAnimation.RELATIVE_TO_SELF,
                0f,
                TranslateAnimation.ABSOLUTE,
                targetY.toFloat())
        translateAnimation.duration = ANIM_DURATION
        // fillAfter keeps the mirror at the end point until onAnimationEnd removes it.
        translateAnimation.fillAfter = true
        return translateAnimation
    }

    /**
     * @return 常用应用库或其他应用库中的标题或应用类型
     */
    override fun getItemViewType(position: Int): Int {
        // For example, with 3 favourites, 0 is the favourite header, 1..3 are favourites, and any
        // later position is a header only if listed in headerPositions.
        return when (position) {
            0 -> TYPE_FAVOR_HEADER
            in 1..favorApps.size -> TYPE_FAVOR_APP
            else -> if (headerPositions.contains(position)) TYPE_OTHER_HEADER else TYPE_OTHER_APP
        }
    }

    /**
     * Favourite and other items share one layout but get different click wiring; every other view
     * type is treated as a header.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_FAVOR_APP -> inflater.inflate(R.layout.item_app_item, parent, false).run {
                ItemViewHolder(this).apply {
                    // The op button on a favourite sends it back to its group; items with canEdit
                    // false are left alone.
                    setOnMoveOutListener { view ->
                        val currentPosition = this.adapterPosition
                        if (currentPosition == RecyclerView.NO_POSITION) return@setOnMoveOutListener
                        val item = favorApps[currentPosition-COUNT_PRE_FAVOR_HEADER]
                        if (!item.canEdit) return@setOnMoveOutListener
                        if (parent is RecyclerView) {
                            val targetPosition = getTargetViewPosition(item)
                            var targetX = 0
                            var targetY = 0
                            val targetView = parent.layoutManager?.findViewByPosition(targetPosition)
                            val currentView = parent.layoutManager?.findViewByPosition(currentPosition)
                            // indexOfChild returns -1 unless the target cell is an attached child,
                            // so the animation runs only when the destination is laid out.
                            if (parent.indexOfChild(targetView) >= 0) {
                                val gridLayoutManger = parent.layoutManager as GridLayoutManager
                                val spanCount = gridLayoutManger.spanCount
                                // favorApps.size - 1 is the favourites count after this removal.
                                // For example, with spanCount 4 and 5 favourites, 4 remain, which
                                // fill whole rows, so the cell before the target supplies the
                                // coordinates.
                                if ((favorApps.size - COUNT_PRE_FAVOR_HEADER) % spanCount == 0) {
                                    val preView = parent.layoutManager?.findViewByPosition(targetPosition - 1)
                                    targetX = preView?.left ?: 0
                                    targetY = preView?.top ?: 0
                                } else {
                                    if (targetView != null) {
                                        targetX = targetView.left
                                        targetY = targetView.top
                                    } else {
                                        val preView = parent.layoutManager?.findViewByPosition(targetPosition - 1)
                                        targetX = preView?.left ?: 0
                                        targetY = preView?.bottom ?: 0
                                    }
                                }
                                // The data move happens before the animation starts, so the mirror
                                // overlays the re-laid-out grid.
                                moveToOther(this, targetPosition)
                                if (currentView != null) {
                                    startAnimation(parent, currentView, targetX, targetY)
                                }
                                return@setOnMoveOutListener
                            }
                            // The target is not on screen, so the move happens without animation.
                            moveToOther(this, targetPosition)
                        }
                    }

                    // Only editable favourites can be dragged; returning true consumes the long
                    // click.
                    setOnLongClickListener {
                        val currentPosition = this.adapterPosition
                        if (favorApps[currentPosition - COUNT_PRE_FAVOR_HEADER].canEdit) {
                            helper.startDrag(this)
                        }
                        true
                    }

                    // 处理RecyclerView中子View触摸与items触摸问题
                    setOnTouchListener { view, event ->
                        val currentPosition = this.adapterPosition
                        // A move more than 100 ms after ACTION_DOWN starts a drag without waiting
                        // for the long-press.
                        if (favorApps[currentPosition - COUNT_PRE_FAVOR_HEADER].canEdit) {
                            when (MotionEventCompat.getActionMasked(event)) {
                                MotionEvent.ACTION_DOWN -> {
                                    startTime = System.currentTimeMillis()
                                }
                                MotionEvent.ACTION_MOVE -> {
                                    if (System.currentTimeMillis() - startTime > 100) {
                                        helper.startDrag(this)
                                    }
                                }
                                MotionEvent.ACTION_UP,
                                MotionEvent.ACTION_CANCEL -> {
                                    startTime = 0
                                }
                            }
                        }
                        // Returning false lets the long-click and click listeners still see the
                        // event.
                        false
                    }
                }
            }
            TYPE_OTHER_APP -> inflater.inflate(R.layout.item_app_item, parent, false).run {
                ItemViewHolder(this).apply {
                    // The op button on a non-favourite adds it to the end of the favourites,
                    // animating only when the last favourite cell is attached.
                    setOnMoveOutListener { view ->
                        val currentPosition = this.adapterPosition
                        if (currentPosition == RecyclerView.NO_POSITION) return@setOnMoveOutListener
                        if (parent is RecyclerView) {
                            val currentView = parent.layoutManager?.findViewByPosition(currentPosition)
                            // 常用库中最后一个应用
                            val preView = parent.layoutManager?.findViewByPosition(favorApps.size - 1 + COUNT_PRE_FAVOR_HEADER)
                            // The target starts at the last favourite's top-left and is adjusted
                            // below for the new slot.
                            if (parent.indexOfChild(preView) >= 0) {
                                var targetX = preView?.left ?: 0
                                var targetY = preView?.top ?: 0
                                // The new favourite's slot is favorApps.size + 1, which is
                                // currently group 1's header position.
                                val targetPosition = favorApps.size + COUNT_PRE_FAVOR_HEADER
                                val gridLayoutManger = parent.layoutManager as GridLayoutManager
                                val spanCount = gridLayoutManger.spanCount
                                // This is the new favourite's column. For example, with 6
                                // favourites and spanCount 4, it is 6 % 4 = 2, so x becomes the
                                // last favourite's left plus its width.
                                val targetColumn = (targetPosition - COUNT_PRE_FAVOR_HEADER) % spanCount
                                // Column 0 starts a new row, so the item takes the top-left of the
                                // view now at that slot.
                                if (targetColumn == 0) {
                                    parent.layoutManager?.findViewByPosition(targetPosition)?.let {
                                        targetX = it.left
                                        targetY = it.top
                                    }
                                } else {
                                    targetX += preView?.width ?: 0
                                    // This path runs only when the list is scrolled to its final
                                    // item, where the row offsets change.
                                    if (gridLayoutManger.findLastVisibleItemPosition() == itemCount - 1) {
                                        // itemCount - headerPositions.last() - 1 is the last
                                        // group's item count; a whole number of rows there takes
                                        // the partial-scroll correction instead of adding a row
                                        // height.
                                        if ((itemCount - headerPositions.last() - 1) % spanCount == 0) {
                                            val firstVisiblePosition = gridLayoutManger.findFirstVisibleItemPosition()
                                            val firstCompletelyVisiblePosition = gridLayoutManger.findFirstCompletelyVisibleItemPosition()
                                            // If row 0 is only partly visible, its hidden part
                                            // plus the top padding is added to y.
                                            if (firstVisiblePosition == 0 && firstCompletelyVisiblePosition != 0) {
                                                targetY += -parent.getChildAt(0).top - parent.paddingTop
                                            }
                                        } else {
                                            targetY += preView?.height ?: 0
                                        }
                                    }
                                }
                                var groupIndex = headerPositions.indexOfFirst {
                                    it > currentPosition
                                }
                                groupIndex = if (groupIndex != -1) groupIndex - 1 else headerPositions.size - 1
                                val index = currentPosition - headerPositions[groupIndex] - COUNT_PRE_FAVOR_HEADER
                                // The notify is delayed by the animation length only when the
                                // source is the last visible item, not in column 0, and the target
                                // is not in column 0; otherwise it happens at once.
                                if (currentPosition == gridLayoutManger.findLastVisibleItemPosition()
                                        && index % spanCount != 0 && targetColumn != 0) {
                                    moveToFavor(this)
                                } else {
                                    moveToFavor(this, 0)
                                }
                                if (currentView != null) {
                                    startAnimation(parent, currentView, targetX, targetY)
                                }
                                return@setOnMoveOutListener
                            }
                            // The target is not laid out, so the move happens at once with no
                            // animation.
                            moveToFavor(this, 0)
                        }
                    }
                }
            }
            else -> inflater.inflate(R.layout.item_app_header, parent, false).run {
                TitleViewHolder(this)
            }
        }
    }

    /**
     * Each group adds its items plus one header. For example, sizes [3,5,2] give 13.
     */
    override fun getItemCount(): Int {
        return groups.fold(0) { acc, next ->
            acc + next.list.size + 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_OTHER_APP,
            TYPE_FAVOR_APP -> {
                if (holder is ItemViewHolder) {
                    val item = getMenuItem(position)
                    holder.bind(item.icon, item.title, item.canEdit)
                }
            }
            TYPE_OTHER_HEADER,
            TYPE_FAVOR_HEADER -> {
                if (holder is TitleViewHolder) {
                    // The header's index in headerPositions is also its group index in groups.
                    val index = headerPositions.indexOfFirst { it == position }
                    if (index != -1 && index < groups.size) {
                        // The second argument is true only for groups[1]'s header, the first group
                        // after the favourites.
                        holder.bind(
                            groups[index].title,
                            index == 1
                        )
                    }
                }
            }
        }
    }

    /**
     * Drag callback for reordering favourites: positions become favourite indices by subtracting
     * the header slot, and the move is skipped when the target item is not editable.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val fromIndex = fromPosition - COUNT_PRE_FAVOR_HEADER
        val fromItem = favorApps[fromIndex]
        val toIndex = toPosition - COUNT_PRE_FAVOR_HEADER
        // Remove then insert shifts the item one slot per drag step, and the notify matches that
        // single move.
        if (favorApps[toIndex].canEdit) {
            favorApps.removeAt(fromIndex)
            favorApps.add(toIndex, fromItem)
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    /**
     * One holder serves both favourite and other items; bind styles the op button from the
     * holder's own itemViewType.
     */
    class ItemViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(icon: String, name: String, edit: Boolean) {
            containerView.findViewById<ImageView>(R.id.app_icon)
                .apply {
                    GlideUtil.setRawImage(icon, this)
                }
            containerView.findViewById<TextView>(R.id.app_name)
                .apply {
                    text = name
                }
            // Favourites get the close icon on red; other apps get the add icon on blue.
            when (itemViewType) {
                TYPE_FAVOR_APP -> {
                    containerView.findViewById<IconTextView>(R.id.app_op)
                        .apply {
                            text = ResourceHelper.getString(R.string.icon_close)
                        }
                    containerView.findViewById<IconTextView>(R.id.app_op)
                        .apply {
                            setBackgroundResource(R.drawable.btn_red_app)
                        }
                }
                TYPE_OTHER_APP-> {
                    containerView.findViewById<IconTextView>(R.id.app_op)
                        .apply {
                            text = ResourceHelper.getString(R.string.icon_add1)
                        }
                    containerView.findViewById<IconTextView>(R.id.app_op)
                        .apply {
                            setBackgroundResource(R.drawable.btn_blue_app)
                        }
                }
            }
            // Non-editable items hide the op button but keep its space (INVISIBLE), and show the
            // mask instead.
            if (edit) {
                containerView.findViewById<IconTextView>(R.id.app_op)
                    .apply {
                        visibility = View.VISIBLE
                    }
                containerView.findViewById<View>(R.id.app_mask)
                    .apply {
                        visibility = View.GONE
                    }
            }
            else {
                containerView.findViewById<IconTextView>(R.id.app_op)
                    .apply {
                        visibility = View.INVISIBLE
                    }
                containerView.findViewById<View>(R.id.app_mask)
                    .apply {
                        visibility = View.VISIBLE
                    }
            }
        }

        /**
         * The move-out action fires on a click anywhere in the op area, not just the icon.
         */
        fun setOnMoveOutListener(listener:(View) -> Unit) {
            containerView.findViewById<RelativeLayout>(R.id.app_op_area).setOnClickListener {
                listener(it)
            }
        }

        fun setOnLongClickListener(listener: (View) -> Boolean) {
            containerView.findViewById<RelativeLayout>(R.id.item_area).setOnLongClickListener {
                listener(it)
            }
        }

        fun setOnTouchListener(listener: (View, MotionEvent) -> Boolean) {
            containerView.findViewById<RelativeLayout>(R.id.item_area).setOnTouchListener { view, motionEvent ->
                listener(view, motionEvent)
            }
        }
    }

    /**
     * Header holder; the tip text shows only on the favourites header, and the divider shows only
     * when isFirst is true.
     */
    class TitleViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(title: String, isFirst: Boolean = false) {
            containerView.findViewById<TextView>(R.id.app_title).run {
                text = title
            }
            // The tip is set both ways because holders are recycled between header types.
            if (itemViewType == TYPE_FAVOR_HEADER) {
                containerView.findViewById<TextView>(R.id.app_tip).run {
                    visibility = View.VISIBLE
                }
            }
            else {
                containerView.findViewById<TextView>(R.id.app_tip).run {
                    visibility = View.GONE
                }
            }
            // The divider is set both ways for the same recycling reason.
            if (isFirst) {
                containerView.findViewById<LinearLayout>(R.id.first_divider).run {
                    visibility = View.VISIBLE
                }
            }
            else {
                containerView.findViewById<LinearLayout>(R.id.first_divider).run {
                    visibility = View.GONE
                }
            }
        }
    }

    companion object {
        const val TYPE_FAVOR_HEADER = 0
        const val TYPE_FAVOR_APP = 1
        const val TYPE_OTHER_HEADER = 2
        const val TYPE_OTHER_APP = 3
        /**
         * Number of header slots before a group's items; every position-to-index conversion
         * subtracts it.
         */
        private const val COUNT_PRE_FAVOR_HEADER = 1
        /**
         * Milliseconds for the mirror animation and the default notify delay in moveToFavor.
         */
        private const val ANIM_DURATION = 360L
        private const val SPACE_TIME = 100
    }
}
