package com.welnoto.ischool.mvp.module.oldbindcard;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.IschoolRegInfo;

import java.util.List;

public class IschoolSetPresenter implements IschoolSetContract.Presenter {

    private IschoolSetContract.View mView;
    private IAsyncResult mIAsyncResult;

    public IschoolSetPresenter(IschoolSetContract.View view) {
        mView = view;
    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void loadRegisterData() {
        mView.showLoadDialog();
        mIAsyncResult = AppService.getInstance().getIschoolRegisterAvatarAsync(new IAsyncCallback<ApiDataResult<List<IschoolRegInfo>>>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.sendInfoFailed("获取数据失败：" + error.error.getMessage());
                mView.hideLoadDialog();
            }

            @Override
            public void onComplete(ApiDataResult<List<IschoolRegInfo>> data) {
                if (data != null && data.data != null && data.data.size() > 0) {
                    mView.setInfoData(data.data);
                } else {
                    mView.sendInfoFailed("获取数据失败！");
                }
                mView.hideLoadDialog();
            }
        });
    }

    @Override
    public void setRegisterAvatar(long uid, long schoolId, String avatar, String name, String grade) {
        mView.showLoadDialog();
        mIAsyncResult = AppService.getInstance().setIschoolRegisterAvatarAsync(uid, schoolId, avatar, name, grade, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.sendInfoFailed("提交信息失败：" + error.error.getMessage());
                mView.hideLoadDialog();
            }

            @Override
            public void onComplete(ApiResult data) {
                if (data != null && data.resultCode == 0) {
                    mView.sendInfoSuccess();
                } else {
                    mView.sendInfoFailed("提交信息失败，请稍后再试！");
                }
                mView.hideLoadDialog();
            }
        });
    }
}
