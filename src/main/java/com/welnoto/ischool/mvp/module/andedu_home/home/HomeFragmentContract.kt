/*
 * Declares the home screen's presenter and view pair: the presenter fetches menus, recent messages
 * and unread ids, and the view receives results, hide calls and error text.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home

import com.welnoto.ischool.im.model.RecentContact
import com.welnoto.ischool.model.NewAdModel
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface HomeFragmentContract {
    interface View : BaseView {

        fun setUnreadMessageUids(uids: List<Long>)

        fun setMessage(msgList: List<RecentContact>)

        fun setMenus(menuList: List<NewMenuModel>)

        fun setNoMenus()

        fun setBanner(banners: List<NewAdModel>)

        fun hideBanner()

        fun hideSwipeLoading()

        fun showError(msg: String)
    }

    interface Presenter : BasePresenter {

        /**
         * gid is passed on to the menu, banner and welcome ad requests.
         */
        fun getMenus(gid: Long)

        fun getMessage()

        fun getUnreadMessageUids()
    }
}
