/*
 * Checks a password by sending it through setUserInfoAsync, with every other argument empty or
 * null. A zero result code is passed to the view as success. Anything else is passed to the view
 * as an error message, including a null result or a request error.
 */
package com.welnoto.ischool.mvp.module.password

import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.util.ResourceHelper

class CheckPasswordPresenterImpl(val view: CheckPasswordContract.CheckPasswordView) : CheckPasswordContract.CheckPasswordPresenter {

    private var asyncResult: IAsyncResult? = null

    override fun subscribe() {

    }

    /**
     * Cancels whatever request handle is currently stored in asyncResult, if there is one.
     */
    override fun unSubscribe() {
        if (asyncResult != null) {
            asyncResult!!.cancel()
        }
    }

    override fun checkPWD(password: String) {
        AppService.getInstance().setUserInfoAsync("", "", password, "",
                null, "", "", object : IAsyncCallback<ApiResult> {
            override fun onComplete(result: ApiResult?) {
                // A null result counts as failure too, and a missing resultMsg is formatted into
                // the message as an empty string.
                if (result != null && result.resultCode == 0) {
                    view.success()
                } else {
                    view.showError(ResourceHelper.getString(R.string.set_password_old_check_error, result?.resultMsg
                            ?: ""))
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                view.showError(error?.error?.message ?: "")
            }
        })
    }

}
