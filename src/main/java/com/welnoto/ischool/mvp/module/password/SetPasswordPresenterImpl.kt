/*
 * Handles a two-step password reset. getSms checks the mobile number and asks the service for an
 * SMS id. setPassword checks the inputs and resets the password using that id and the typed code.
 * Each outcome goes back to the view, and each request handle is stored in asyncResult so
 * unSubscribe can cancel the pending one.
 */
package com.welnoto.ischool.mvp.module.password

import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.util.ResourceHelper

class SetPasswordPresenterImpl(val view: SetPasswordContract.SetPasswordView) : SetPasswordContract.SetPasswordPresenter {

    /**
     * Both methods write to this field, so a newer request replaces the older handle and only the
     * latest one can be cancelled.
     */
    private var asyncResult: IAsyncResult? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {

        if (asyncResult != null) {
            asyncResult!!.cancel()
        }
    }

    override fun getSms(mobile: String) {
        // Only lengths 1 to 20 pass, so an empty or 21-character number fails without any request.
        if (mobile.isNotEmpty() && mobile.length <= 20) {

            asyncResult = AppService.getInstance().getResetPasswordSmsAsync(mobile, object : IAsyncCallback<ApiDataResult<String>> {
                override fun onComplete(apiDataResult: ApiDataResult<String>?) {
                    if (apiDataResult != null && apiDataResult.resultCode == 0) {
                        // The returned data is the SMS id, which the view later passes into
                        // setPassword.
                        view.setSmsIdSuccess(apiDataResult.data)
                    } else {
                        view.setSmsIdFail(ResourceHelper.getString(R.string.reset_password_get_identifyingcode_failure, apiDataResult?.resultMsg ?: ""))
                    }
                }

                override fun onError(error: IAsyncCallback.ErrorInfo?) {
                    view.setSmsIdFail(error?.error?.message ?: "")
                }
            })
        } else {
            view.setSmsIdFail(ResourceHelper.getString(R.string.set_password_mobile_error))
        }
    }

    override fun setPassword(smsId: String, smsCode: String, password: String, confirmPassword: String) {
        if (smsId.isNullOrEmpty()){
            view.setPwdFail(ResourceHelper.getString(R.string.set_password_no_sms_id))
            return
        }
        // The rules are checked in the order length, match, then code, and only the first one that
        // fails is reported. For example, a 5-character password gets the length message even when
        // the confirmation also differs.
        if (password.length >= 6 && password.length <= 18) {
            if ((password == confirmPassword)){
                if (smsCode.isNotEmpty()){
                    asyncResult = AppService.getInstance().resetPasswordAsync(smsId, smsCode, password, object : IAsyncCallback<ApiResult> {
                        override fun onComplete(result: ApiResult?) {
                            if (result != null && result.resultCode == 0) {
                                // On success the plain password is handed back to the view.
                                view.setPwdSuccess(password)
                            } else {
                                view.setPwdFail(ResourceHelper.getString(R.string.set_password_error, result?.resultMsg ?: ""))
                            }
                        }

                        override fun onError(error: IAsyncCallback.ErrorInfo?) {
                            view.setPwdFail(error?.error?.message ?: "")
                        }
                    })

                }else{
                    view.setPwdFail(ResourceHelper.getString(R.string.reset_password_toast_identifyingcode) )
                }
            }else{
                view.setPwdFail(ResourceHelper.getString(R.string.reset_password_toast_confirmpassword))
            }

        } else {
            view.setPwdFail(ResourceHelper.getString(R.string.reset_password_toast_newpassword))
        }

    }
}
