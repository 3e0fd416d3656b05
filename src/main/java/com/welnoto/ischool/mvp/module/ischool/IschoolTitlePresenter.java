/*
 * Reads and updates a per-device on/off reminder switch on the server and reports results to a
 * title view. Each call goes through AppService asynchronously. A failure, a null result or a
 * nonzero resultCode shows an error toast, while success calls back the view only if it is still
 * attached. unSubscribe clears the view reference, so late responses are dropped instead of
 * reaching a closed screen.
 */
package com.welnoto.ischool.mvp.module.ischool;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.SwitchStatusModel;
import com.welnoto.ischool.util.ToastyUtil;

public class IschoolTitlePresenter implements IschoolContract.TitlePresenter {


    /**
     * Set in the constructor and cleared by unSubscribe; both callbacks null-check it because they
     * may run after that.
     */
    IschoolContract.TitleView mView;

    public IschoolTitlePresenter(IschoolContract.TitleView view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mView != null) {
            mView = null;
        }
    }

    @Override
    public void setSwitchStatus(String deviceToken, String status) {
        AppService.getInstance().setSwitchStatus(deviceToken, status, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError("向服务器提交数据失败！");
            }

            @Override
            public void onComplete(ApiResult data) {
                // A resultCode of 0 is the only success; a null body or any other code gives the
                // same toast as a network failure.
                if (data == null || data.resultCode != 0) {
                    ToastyUtil.showError("向服务器提交数据失败！");
                    return;
                }

                // the view may already be detached when the response arrives
                if (mView != null) {
                    // Success carries no value, so the view must flip its own state.
                    mView.setSwitchStatusSuccess();
                }
            }
        });
    }

    @Override
    public void getSwitchStatus(String deviceToken) {
        AppService.getInstance().getSwitchStatus(deviceToken, new IAsyncCallback<ApiDataResult<SwitchStatusModel>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError("获取状态信息失败！");
            }

            @Override
            public void onComplete(ApiDataResult<SwitchStatusModel> data) {
                // data.data must also be present, because the switch state is read from its
                // ischool field.
                if (data == null || data.data == null || data.resultCode != 0) {
                    ToastyUtil.showError("获取状态信息失败！");
                    return;
                }

                if (mView != null) {
                    mView.getSwitchStatusSuccess(data.data.ischool);
                }
            }
        });
    }

}
