/*
 * Declares the two-step reset contract: first the presenter requests an SMS id for a mobile
 * number, then it submits that id with the code and password.
 */
package com.welnoto.ischool.mvp.module.password

import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface SetPasswordContract {
    interface SetPasswordPresenter : BasePresenter {
        fun getSms(mobile: String)

        fun setPassword(smsId:String,smsCode: String, password: String, confirmPassword: String)
    }

    interface SetPasswordView : BaseView {
        /**
         * Receives the password that the reset accepted.
         */
        fun setPwdSuccess(password: String)

        fun setPwdFail(msg: String)

        fun setSmsIdSuccess(smsId: String)

        fun setSmsIdFail(msg: String)

    }
}
