/*
 * Loads the editable app list and saves the user's selection through AppService, passing each
 * outcome to the view. Both requests store their handle in asyncStub, so unSubscribe cancels
 * whichever request was started last.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home.edit

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.NewMenuModel

class AppEditPresenter(val view: AppEditContract.View) : AppEditContract.Presenter {

    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun editApps(apps: List<NewMenuModel.NewMenuItem>) {
        // Only item ids are sent, in list order. Success needs a non-null result with resultCode
        // 0; any other code shows the server's resultMsg, and a null result shows null in the
        // message.
        asyncStub = AppService.getInstance().setMyAppObjectAsync(apps.map { it.id }, object : IAsyncCallback<ApiResult?> {
            override fun onComplete(result: ApiResult?) {
                if (result != null && result.resultCode == 0) {
                    view.editFinish()
                } else {
                    view.showError("应用编辑失败：${result?.resultMsg}")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                view.showError("应用编辑失败，请稍后重试")
            }
        })
    }

    override fun getApps(gid: Long) {
        asyncStub = AppService.getInstance().getMyAppObjectAsync(gid, 0, object : AsyncCallbackWrapper<ApiDataResult<List<NewMenuModel>>?>() {
            override fun onComplete(result: ApiDataResult<List<NewMenuModel>>?) {
                val data = result?.data
                // Null or empty data leaves the grid unchanged and shows no error.
                if (data != null && data.isNotEmpty()) {
                    view.setApps(data)
                }
            }
        })
    }
}
