/*
 * Carries out the child-info screen's server requests through the shared app service and reports
 * each outcome back to the view. Each request replaces the stored async handle, so unSubscribe
 * cancels only the most recently started call. Loading detail and updating the child both close
 * the load dialog on every outcome. A successful class exit shows a toast and then reloads the
 * child's detail, which in turn updates the view.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.File;

public class MyChildInfoPresenter implements MyChildInfoContract.Presenter{
    private MyChildInfoContract.MyChildInfoView mView;
    /**
     * Handle of the latest request; each call overwrites it, including the reload that exitClass
     * starts.
     */
    private IAsyncResult mIAsyncResult;

    public MyChildInfoPresenter(MyChildInfoContract.MyChildInfoView view){
        mView = view;
    }
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        // Null until the first request has been started, so unsubscribing before any call does
        // nothing.
        if (mIAsyncResult != null){
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void getChildInfoDetail(long childId) {
        // The load dialog is only hidden here, never shown, so a caller that wants it visible must
        // call showLoadDialog before this.
        mIAsyncResult = AppService.getInstance().getChildInfoDetail(childId, new IAsyncCallback<ApiDataResult<ChildInfoDetailModel>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.showError("获取数据失败:" + errorInfo);
                mView.hideLoadDialog();
            }

            @Override
            public void onComplete(ApiDataResult<ChildInfoDetailModel> result) {
                // Both a null result and a result with null data take the error branch; in either
                // case the dialog is still hidden afterwards.
                if (result != null && result.data != null){
                    mView.getChildInfoDetailSuccess(result.data);
                }else {
                    mView.showError("获取数据异常!");
                }
                mView.hideLoadDialog();
            }
        });
    }

    @Override
    public void modifyChildInfo(long childId, final String realName, final File file) {
        // Shown before the request so that every branch below can hide it.
        mView.showLoadDialog();
        mIAsyncResult = AppService.getInstance().setChildInfoAsync(childId, realName, file, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.showError("更新孩子数据失败:" + errorInfo.error.getMessage());
                mView.hideLoadDialog();
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result != null && result.resultCode == 0){
                    mView.hideLoadDialog();
                    // Whether a file was passed decides which success is reported. With a file,
                    // the avatar change is announced; without one, the new name is handed back to
                    // the view.
                    if (file != null){
                        mView.modifyAvatarSuccess();
                    }else {
                        mView.modifyChildNameSuccess(realName);
                    }
                }else {
                    mView.showError("更新孩子数据失败！");
                    mView.hideLoadDialog();
                }
            }
        });
    }

    @Override
    public void exitClass(long userId, final long childId) {
        mIAsyncResult = AppService.getInstance().exitClassAsync(userId, childId, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.showError("退出班级失败：" + errorInfo.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result != null && result.resultCode == 0){
                    ToastyUtil.showSuccess("退出班级成功！");
                    // Reloading detail after leaving the class lets the view refresh its class
                    // section; this call replaces mIAsyncResult with the new request.
                    getChildInfoDetail(childId);
                }else {
                    // When a response is present, the server's own message is shown; only a null
                    // response falls back to the fixed text.
                    mView.showError(result == null ? "退出班级失败!" : result.resultMsg);
                }
            }
        });
    }
}
