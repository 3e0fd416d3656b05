/*
 * Defines the roles for the app-menu screen: the presenter loads menus and filter options and
 * filters its cached menus, and the view receives loading, error, filter and filtered-menu
 * callbacks.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app

import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface AppFragmentContract {
    interface Presenter : BasePresenter {
        fun getMenus(gid: Long)
        fun getFilter()
        fun getCacheMenuItems(): List<NewMenuModel.NewMenuItem>
        fun filterMenu(grade: Int = 0, subject: Int = 0, category: Int = 0)
    }

    interface View : BaseView {
        fun hideSwipeLoading()
        fun showError(msg: String)
        fun setFilter(filter: NewMenuItemFilter)
        fun setFilterMenus(menuList: List<NewMenuModel>)
        fun menusStandby()
    }
}
