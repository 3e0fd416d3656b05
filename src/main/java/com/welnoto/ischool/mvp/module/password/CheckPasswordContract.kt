/*
 * Pairs a view and a presenter: checkPWD takes the typed password and the view receives success or
 * showError.
 */
package com.welnoto.ischool.mvp.module.password

import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface CheckPasswordContract {
    interface CheckPasswordView : BaseView {
        /**
         * 密码校验成功，现在需要跳转至`密码设置`界面
         */
        fun success()

        fun showError(msg: String)
    }

    interface CheckPasswordPresenter : BasePresenter {
        fun checkPWD(password: String)
    }
}
