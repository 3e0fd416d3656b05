/*
 * Pairs the bind screen's view and presenter: the view calls setCard, and the presenter answers
 * with showError or setSuccess.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan

import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface BindCardScanContract {
    interface BindCardScanView : BaseView {
        fun showError(msg: String)
        fun setSuccess(number: String)
    }

    interface BindCardScanPresenter : BasePresenter {
        fun setCard(uid: Long, sid: Long, number: String)
    }
}
