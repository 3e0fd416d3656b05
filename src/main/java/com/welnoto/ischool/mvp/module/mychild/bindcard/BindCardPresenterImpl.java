/*
 * Fetches a child's face-capture image info for the bind-card screen and passes it to the view.
 * getIdentifyImage starts an asynchronous request through AppService and keeps its handle in
 * mIAsyncResult, so unSubscribe can cancel it. The callback reports either the biopsy flag and the
 * images, or an error message, and in both cases hides the loading indicator.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.IdentifyImageList;

public class BindCardPresenterImpl implements BindCardContract.BindCardPresenter {

    private BindCardContract.BindCardView mView;

    private IAsyncResult mIAsyncResult;

    public BindCardPresenterImpl(BindCardContract.BindCardView view) {
        this.mView = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
        // Cancels only when a request handle is held. Clearing it afterwards makes repeated
        // unSubscribe calls harmless.
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
    }

    @Override
    public void getIdentifyImage(String uid) {
        mIAsyncResult = AppService.getInstance().getIdentifyImage(uid, new IAsyncCallback<ApiDataResult<IdentifyImageList>>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.showError("获取图像采集信息失败！");
                mView.hideSwipeLoading();
            }

            @Override
            public void onComplete(ApiDataResult<IdentifyImageList> result) {
                // Success needs a non-null result, non-null data and resultCode 0. For example, a
                // result with resultCode 1 goes to the error branch even when data is present.
                if (result != null && result.data != null && result.resultCode == 0) {
                    mView.needBiopsy(result.data.biopsy);
                    // 显示采样图片
                    if (result.data.imageModellist != null) {
                        mView.updateImage(result.data.imageModellist);
                    }
                } else {
                    mView.showError("获取人脸识别图片数据失败!");
                }
                // Runs after both branches, so the indicator is hidden whether the data was
                // accepted or rejected.
                mView.hideSwipeLoading();
            }
        });
    }


}
