/*
 * Loads the users through AppService and passes the outcome to the view: loading is hidden first,
 * then an error toast, the empty state or the list follows. The pending IAsyncResult is kept so
 * unSubscribe can cancel it; unSubscribe also drops the view.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import androidx.annotation.Nullable;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

public class RecognitionSuccessPresenter implements RecognitionSuccessContract.Presenter {

    @Nullable
    private RecognitionSuccessContract.View mView;

    @Nullable
    private IAsyncResult mIAsyncResult;

    public RecognitionSuccessPresenter(@Nullable RecognitionSuccessContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        mView = null;
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
    }

    @Override
    public void getUserInfoAsync(String uids, String sid) {
        // mView is used without a null check, so this must be called before unSubscribe.
        mView.showLoading();
        mIAsyncResult = AppService.getInstance().getUsersInfoAsync(uids, sid,
                new IAsyncCallback<ApiDataResult<List<UserInfoList.UserInfoModel>>>() {
                    @Override
                    public void onError(ErrorInfo t) {
                        mView.hideLoading();
                        // The toast joins fixed text with the message of the throwable held in
                        // t.error.
                        ToastyUtil.showError("获取识别人的信息失败!" + t.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiDataResult<List<UserInfoList.UserInfoModel>> result) {
                        mView.hideLoading();
                        // A null result or null data only shows a toast and leaves the view
                        // unchanged. An empty list shows the empty state, and any other list goes
                        // to setUserData.
                        if (result == null || result.data == null) {
                            ToastyUtil.showError("获取数据失败！");
                            return;
                        }
                        List<UserInfoList.UserInfoModel> list = result.data;
                        if (list.size() == 0) {
                            mView.showNoData();
                        } else {
                            mView.setUserData(list);
                        }
                    }
                });
    }
}
