/*
 * Fetches the school list and QR codes from AppService and passes each outcome to the view. Each
 * call stores its request handle in asyncStub and replaces the previous one, so unSubscribe
 * cancels only the latest request. Both callbacks treat an error, a non-zero resultCode or null
 * data as a failure. An empty school list also counts as a failure, and the view responds by
 * closing.
 */
package com.welnoto.ischool.mvp.module.qrcode

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.QRCode
import com.welnoto.ischool.model.School

class QRCodePresenter(private val view: QRCodeContract.View) : QRCodeContract.Presenter {

    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun getSchoolList() {

        asyncStub = AppService.getInstance().getSchoolListAsync(object : AsyncCallbackWrapper<ApiDataResult<List<School>>>() {
            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                view.getSchoolListFail("获取学校列表失败!")
            }

            override fun onComplete(result: ApiDataResult<List<School>>?) {

                // result?.resultCode != 0 is also true when result is null, so a null result is
                // rejected here and result is smart-cast to non-null below.
                if (result?.resultCode != 0) {
                    view.getSchoolListFail("获取学校列表失败：${result?.resultMsg}")
                    return
                }

                if (result.data == null) {
                    view.getSchoolListFail("获取学校列表失败!")
                    return
                }

                if (result.data.isEmpty()) {
                    view.getSchoolListFail("暂无学校")
                    return
                }

                view.setSchoolList(result.data)
            }
        })
    }

    override fun getQRCode(schoolId: Long, expire: Int) {

        // expire is passed to AppService together with the school id; the view's timer passes back
        // the current code's own expire.
        asyncStub = AppService.getInstance().getQRCode(schoolId, expire,
                object : AsyncCallbackWrapper<ApiDataResult<QRCode>>() {
                    override fun onError(error: IAsyncCallback.ErrorInfo?) {
                        view.getQRFaile("获取二维码失败!")
                    }

                    override fun onComplete(result: ApiDataResult<QRCode>?) {

                        if (result?.resultCode != 0) {
                            view.getQRFaile("获取二维码失败：${result?.resultMsg}")
                            return
                        }

                        if (result.data == null) {
                            view.getQRFaile("获取二维码失败!")
                            return
                        }

                        view.refreshQRCode(result.data)
                    }
                })
    }
}
