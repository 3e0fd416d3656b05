package com.welnoto.ischool.mvp.module.andedu_home.me

import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView
import java.io.File

/**
 * Contract between the home screen's "me" tab and its presenter.
 */
interface MeFragmentContract {
    interface View : BaseView {
        /**
         * Called only with a non-empty list.
         */
        fun setChildren(children: List<NewChildInfo>)

        /**
         * The session is already cleared when this is called.
         */
        fun logoutSuccess()

        /**
         * The current user changed (its avatar); the view reads it again.
         */
        fun updateUserInfo()
    }

    interface Presenter : BasePresenter {
        /**
         * The answer comes back through setChildren, and only with a non-empty list.
         */
        fun getChildren(singleInfo: Int)

        /**
         * On success the view gets logoutSuccess.
         */
        fun logout()

        /**
         * On success the view gets updateUserInfo.
         */
        fun setUserAvatar(file: File)
    }
}
