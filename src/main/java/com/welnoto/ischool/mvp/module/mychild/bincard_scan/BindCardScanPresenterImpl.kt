/*
 * Checks a card number against a pattern and, if it matches, sends a bind request for the user and
 * school, then reports the outcome to the view. Only a result code of 0 counts as success. Every
 * other outcome, including a null result or an error callback, goes to showError.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan

import com.welnoto.ischool.App
import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.util.ResourceHelper

class BindCardScanPresenterImpl(val view: BindCardScanContract.BindCardScanView) : BindCardScanContract.BindCardScanPresenter {

    companion object {
        /**
         * The whole string must be 10 to 12 ASCII letters or digits: AB12345678 passes, while
         * 123456789 (nine characters) and AB-1234567 fail.
         */
        const val REG: String = "^[0-9A-Za-z]{10,12}\$"
    }

    private var asyncResult: IAsyncResult? = null

    override fun setCard(uid: Long, sid: Long, number: String) {
        if(!detectCard(number)) {
            val msg = App.getAppContext().getString(R.string.bind_card_number_error)
            view.showError(msg)
            return
        }
        // The number is the only value here taken from the input field; the two strings before it
        // are always empty.
        AppService.getInstance().setIschoolRegisterAvatarAsync(uid, sid, "", "", number, object : IAsyncCallback<ApiResult> {
            override fun onComplete(result: ApiResult?) {
                if(result?.resultCode == 0) {
                    view.setSuccess(number)
                } else {
                    // A null result also lands here, with an empty message filled into the
                    // template.
                    val msg = ResourceHelper.getString(R.string.bind_card_error, result?.resultMsg ?: "")
                    view.showError(msg)
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                val msg = error?.error?.message ?: ""
                view.showError(msg)
            }
        })
    }

    private fun detectCard(number: String): Boolean {
        return number.matches(REG.toRegex())
    }

    override fun subscribe() {
        
    }

    override fun unSubscribe() {
        asyncResult?.cancel()
    }
}
