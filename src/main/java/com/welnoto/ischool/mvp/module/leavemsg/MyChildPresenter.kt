/*
 * Fetches the child list asynchronously from AppService and turns each outcome into one view call.
 * A result code of 0 passes the data through unchanged. Any other code, or a null result, sends a
 * formatted error string. A transport error sends the error's raw message instead.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.ResourceHelper

class MyChildPresenter(val view: MyChildContract.MyChildView) : MyChildContract.Presenter {
    private var asyncResult: IAsyncResult? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {
        asyncResult?.cancel()
    }

    override fun getChild() {
        AppService.getInstance().newGetChildInfoListAsync(1,  object : IAsyncCallback<ApiDataResult<List<NewChildInfo>>> {
            override fun onComplete(result: ApiDataResult<List<NewChildInfo>>?) {
                result?.apply {
                    when {
                        // Only code 0 counts as success; for example, code 1 with message "x"
                        // reports the formatted string holding "x".
                        this.resultCode == 0 -> view.getChildSuccess(this.data)
                        else -> view.getChildFail(ResourceHelper.getString(R.string.leave_msg_child_error,this.resultMsg ?: ""))
                    }
                } ?: run {
                    // A null result formats the same error string with an empty detail.
                    view.getChildFail(ResourceHelper.getString(R.string.leave_msg_child_error, ""))
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                // Uses the exception message unformatted, or an empty string when no message is
                // present.
                view.getChildFail(error?.error?.message ?: "")
            }
        })
    }
}
