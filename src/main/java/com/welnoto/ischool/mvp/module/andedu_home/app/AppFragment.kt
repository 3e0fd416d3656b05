/*
 * Shows the menu list for the current group and lets the user narrow it by grade, subject and
 * category through three dropdown buttons. init wires the search bar, the filter buttons and the
 * pull-to-refresh listener, asks the presenter for the filter options (delivered back through
 * setFilter) and then starts a refresh. Each refresh clears the three selections, locks the filter
 * buttons and asks the presenter for menus. menusStandby then asks the presenter to filter with
 * the current selections, setFilterMenus shows the result, and hideSwipeLoading unlocks the
 * buttons. The fields currentGrade, currentSubject and currentCategory hold the shared filter
 * state, where 0 means no selection in that dimension.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.header.PhoenixHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.welnoto.ischool.R
import com.welnoto.ischool.base.BaseListAdapter
import com.welnoto.ischool.base.BaseListViewHolder
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.module.andedu_home.HostController
import com.welnoto.ischool.mvp.module.andedu_home.app.search.SearchActivity
import com.welnoto.ischool.mvp.module.home.HomeCategoryAdapter
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.ListPopWindow
import com.welnoto.ischool.view.SpinnerButton
import org.jetbrains.anko.internals.AnkoInternals

class AppFragment : FragmentBase(), AppFragmentContract.View {

    /**
     * Stays false until init has wired the views, so a refresh() call that arrives earlier does
     * nothing instead of looking up views that are not yet set up.
     */
    private var canRefresh = false

    /**
     * Created lazily on first use; onDestroy ends its subscriptions.
     */
    private val presenter by lazy { AppFragmentPresenter(this@AppFragment) }

    private val categoryAdapter by lazy { HomeCategoryAdapter(context) }

    /**
     * Supplies the group id for menu requests; while it is null, 0 is sent instead.
     */
    var hostController: HostController? = null

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }

    override fun getContentViewLayoutID() = R.layout.fragment_edu_app

    override fun init(savedInstanceState: Bundle?) {
        requireView().findViewById<RelativeLayout>(R.id.search_bar).setOnClickListener {
            // Passes the presenter's cached menu items to SearchActivity under the extra key
            // "extra_apps".
            AnkoInternals.internalStartActivity(requireActivity(), SearchActivity::class.java,
                    arrayOf("extra_apps" to presenter.getCacheMenuItems()))
        }
        initFilter()

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    //下拉刷新
                    filterClickable(false)
                    // Each pull-to-refresh drops all three selections and restores the default
                    // button titles, so the reloaded list starts unfiltered.
                    filterClear()
                    // Falls back to group id 0 when no host controller is attached.
                    presenter.getMenus(hostController?.getCurrentGroupId() ?: 0)
                }
            })
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
            setRefreshHeader(PhoenixHeader(this@AppFragment.context))
            setPrimaryColorsId(R.color.main_color_cmhschool)
        }
        requireView().findViewById<RecyclerView>(R.id.menu_view).run {
            adapter = categoryAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.menu_view).layoutManager = WrapContentLinearLayoutManager(context)

        // Filter options are requested before canRefresh is set; refresh() then calls autoRefresh,
        // which fires the onRefresh listener registered above.
        presenter.getFilter()
        canRefresh = true
        refresh()
    }

    /**
     * Current filter selections, compared against NewMenuItemType.value; 0 means that dimension is
     * not filtered.
     */
    var currentGrade = 0
    var currentSubject = 0
    var currentCategory = 0

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    override fun hideSwipeLoading() {
        // Ends the refresh header animation and gives control of the filters back to the user.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        filterClickable(true)
    }

    override fun onUserVisible() {
    }

    override fun onUserInvisible() {
    }

    override fun menusStandby() {
        // Applies whatever selections are current once menus are ready; right after a
        // pull-to-refresh all three are 0.
        presenter.filterMenu(currentGrade, currentSubject, currentCategory)
    }

    override fun setFilterMenus(menuList: List<NewMenuModel>) {
        categoryAdapter.setData(menuList)
        // The bottom bar is made visible once a menu list has been shown.
        requireView().findViewById<TextView>(R.id.bottom_bar).visibility = View.VISIBLE
    }

    override fun onFirstUserVisible() {
    }

    override fun onFirstUserInVisible() {
    }


    /**
     * 外部要求主页刷新
     */
    fun refresh() {
        if (canRefresh) {
            // Scrolls to the top first so that the refresh header triggered by autoRefresh is in
            // view.
            requireView().findViewById<NestedScrollView>(R.id.scroll_view).scrollTo(0, 0)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        }
    }

    /**
     * Options behind the three dropdowns; setFilter replaces their contents in place, and each
     * popup adapter is built over these same list objects.
     */
    val grades: MutableList<NewMenuItemFilter.NewMenuItemType> = mutableListOf()
    val subjects: MutableList<NewMenuItemFilter.NewMenuItemType>  = mutableListOf()
    val categories: MutableList<NewMenuItemFilter.NewMenuItemType> = mutableListOf()

    private fun initFilter() {
        requireView().findViewById<SpinnerButton>(R.id.filter_grade).setOnClickListener {
            // With no grade options loaded yet, an info toast is shown and no popup opens.
            if (grades.isEmpty()) {
                ToastyUtil.showInfo(getString(R.string.app_filter_null))
                return@setOnClickListener
            } else {
                // Stops any fling of the menu list before the popup appears over it.
                requireView().findViewById<RecyclerView>(R.id.menu_view).stopScroll()
                val window = ListPopWindow(activity)
                window.titleVisible(false)
                window.setContentListAdapter(object : BaseListAdapter<NewMenuItemFilter.NewMenuItemType>(context, grades, R.layout.layout_item_list) {
                    override fun convert(holder: BaseListViewHolder?, item: NewMenuItemFilter.NewMenuItemType?, position: Int) {
                        holder?.setText(com.andedu.teacher.R.id.textView, item?.name ?: "")
                        // The currently selected grade is drawn in the main colour and the rest in
                        // black.
                        if (item?.value == currentGrade) {
                            holder?.setTextColor(com.andedu.teacher.R.id.textView, ResourceHelper.getColor(R.color.main_color, false))
                        } else {
                            holder?.setTextColor(com.andedu.teacher.R.id.textView, ResourceHelper.getColor(R.color.black, false))
                        }
                    }
                })
                window.setListItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
                    currentGrade = if (currentGrade == grades[position].value) {
                        resources.getString(R.string.app_filter_grade).run { requireView().findViewById<SpinnerButton>(R.id.filter_grade).setTitleText(this) }
                        0
                    } else {
                        grades[position].name.run { requireView().findViewById<SpinnerButton>(R.id.filter_grade).setTitleText(this) }
                        grades[position].value
                    }
                    window.dismiss()
                    // Filtering runs immediately with all three selections, not just the one that
                    // changed.
                    presenter.filterMenu(currentGrade, currentSubject, currentCategory)

                })
                // Every dropdown is anchored below the shared filter row rather than below its own
                // button.
                window.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.filter_layout))
            }
        }
        // Works like the grade button but reads and writes subjects and currentSubject.
        requireView().findViewById<SpinnerButton>(R.id.filter_subject).setOnClickListener {
            if (subjects.isEmpty()) {
                ToastyUtil.showInfo(getString(R.string.app_filter_null))
                return@setOnClickListener
            } else {
                requireView().findViewById<RecyclerView>(R.id.menu_view).stopScroll()
                val window = ListPopWindow(activity)
                window.titleVisible(false)
                window.setContentListAdapter(object : BaseListAdapter<NewMenuItemFilter.NewMenuItemType>(context, subjects, R.layout.layout_item_list) {
                    override fun convert(holder: BaseListViewHolder?, item: NewMenuItemFilter.NewMenuItemType?, position: Int) {
                        holder?.setText(com.andedu.teacher.R.id.textView, item?.name ?: "")
                        if (item?.value == currentSubject) {
                            holder?.setTextColor(com.andedu.teacher.R.id.textView, ResourceHelper.getColor(R.color.main_color, false))
                        } else {
                            holder?.setTextColor(com.andedu.teacher.R.id.textView, ResourceHelper.getColor(R.color.black, false))
                        }
                    }
                })
                window.setListItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
                    currentSubject = if (currentSubject == subjects[position].value) {
                        resources.getString(R.string.app_filter_subject).run { requireView().findViewById<SpinnerButton>(R.id.filter_subject).setTitleText(this) }
                        0
                    } else {
                        subjects[position].name.run { requireView().findViewById<SpinnerButton>(R.id.filter_subject).setTitleText(this) }
                        subjects[position].value
                    }
                    window.dismiss()
                    presenter.filterMenu(currentGrade, currentSubject, currentCategory)
                })
                window.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.filter_layout))
            }
        }
        // Works like the grade button but reads and writes categories and currentCategory.
        requireView().findViewById<SpinnerButton>(R.id.filter_category).setOnClickListener {
            if (categories.isEmpty()) {
                ToastyUtil.showInfo(getString(R.string.app_filter_null))
                return@setOnClickListener
            } else {
                requireView().findViewById<RecyclerView>(R.id.menu_view).stopScroll()
                val window = ListPopWindow(activity)
                window.titleVisible(false)
                window.setContentListAdapter(object : BaseListAdapter<NewMenuItemFilter.NewMenuItemType>(context, categories, R.layout.layout_item_list) {
                    override fun convert(holder: BaseListViewHolder?, item: NewMenuItemFilter.NewMenuItemType?, position: Int) {
                        holder?.setText(com.andedu.teacher.R.id.textView, item?.name ?: "")
                        if (item?.value == currentCategory) {
                            holder?.setTextColor(com.andedu.teacher.R.id.textView, ResourceHelper.getColor(R.color.main_color, false))
                        } else {
                            holder?.setTextColor(com.andedu.teacher.R.id.textView, ResourceHelper.getColor(R.color.black, false))
                        }
                    }
                })
                window.setListItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
                    currentCategory = if (currentCategory == categories[position].value) {
                        resources.getString(R.string.app_filter_category).run { requireView().findViewById<SpinnerButton>(R.id.filter_category).setTitleText(this) }
                        0
                    } else {
                        categories[position].name.run { requireView().findViewById<SpinnerButton>(R.id.filter_category).setTitleText(this) }
                        categories[position].value
                    }
                    window.dismiss()
                    presenter.filterMenu(currentGrade, currentSubject, currentCategory)
                })
                window.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.filter_layout))
            }
        }
    }

    /**
     * Only the clickable flag is changed, so the buttons stay visible while locked.
     */
    private fun filterClickable(canClick: Boolean) {
        requireView().findViewById<SpinnerButton>(R.id.filter_grade).isClickable = canClick
        requireView().findViewById<SpinnerButton>(R.id.filter_subject).isClickable = canClick
        requireView().findViewById<SpinnerButton>(R.id.filter_category).isClickable = canClick
    }

    /**
     * Resets the state and the titles only; it does not ask the presenter to filter, because the
     * refresh that calls it already requests new menus.
     */
    private fun filterClear() {
        currentGrade = 0
        resources.getString(R.string.app_filter_grade).run { requireView().findViewById<SpinnerButton>(R.id.filter_grade).setTitleText(this) }
        currentSubject = 0
        resources.getString(R.string.app_filter_subject).run { requireView().findViewById<SpinnerButton>(R.id.filter_subject).setTitleText(this) }
        currentCategory = 0
        resources.getString(R.string.app_filter_category).run { requireView().findViewById<SpinnerButton>(R.id.filter_category).setTitleText(this) }
    }

    /**
     * Each list is refilled, and if an entry matches the stored selection its name becomes the
     * button title; when no entry matches, both the title and the stored value are left as they
     * were.
     */
    override fun setFilter(filter: NewMenuItemFilter) {
        grades.clear()
        grades.addAll(filter.grades)
        grades.firstOrNull { it.value == currentGrade }?.run {
            requireView().findViewById<SpinnerButton>(R.id.filter_grade).setTitleText(this.name)
        }

        subjects.clear()
        subjects.addAll(filter.subjects)
        subjects.firstOrNull { it.value == currentSubject }?.run {
            requireView().findViewById<SpinnerButton>(R.id.filter_subject).setTitleText(this.name)
        }

        categories.clear()
        categories.addAll(filter.categories)
        categories.firstOrNull { it.value == currentCategory }?.run {
            requireView().findViewById<SpinnerButton>(R.id.filter_category).setTitleText(this.name)
        }
    }
}
