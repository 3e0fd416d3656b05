/*
 * Pairs the app-editing screen with its presenter: the presenter loads apps for a gid and saves
 * the chosen items, then reports back through setApps, editFinish or showError.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home.edit

import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface AppEditContract {

    interface Presenter: BasePresenter {

        fun getApps(gid: Long)

        fun editApps(apps: List<NewMenuModel.NewMenuItem>)

    }

    interface View: BaseView {

        fun setApps(apps: List<NewMenuModel>)

        fun editFinish()

        fun showError(msg: String)

    }

}
