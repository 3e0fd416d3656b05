/*
 * Loads the class list for the last selected group and reports it to the view. loadData shows the
 * spinner, starts getClassListAsync and keeps its handle in mIAsyncResult so that unSubscribe can
 * cancel it. On an error, or on a null or empty list, the view gets a failure message; otherwise
 * it gets the list. Both paths hide the spinner.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.ClassInfoModel;

import java.util.List;

public class AttendanceClassListPresenter implements AttendanceClassListContract.Presenter {

    private AttendanceClassListContract.View mView;
    private IAsyncResult mIAsyncResult;

    public AttendanceClassListPresenter(AttendanceClassListContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null){
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void loadData() {
        mView.showSwipeLoading();

        // The cast keeps only the low 32 bits of the long gid.
        int gid = (int)RuntimeConfig.getInstance().getLastSelectedGroup().gid;
        // Each call overwrites mIAsyncResult, so unSubscribe cancels only the most recent request.
        mIAsyncResult = AppService.getInstance().getClassListAsync(gid, new IAsyncCallback<ApiDataResult<List<ClassInfoModel>>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.hideSwipeLoading();
                mView.loadDataFailed("获取数据失败：" + errorInfo.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<List<ClassInfoModel>> listApiDataResult) {
                // An empty list is reported as a failure, the same as a missing one.
                if(listApiDataResult != null && listApiDataResult.data != null && listApiDataResult.data.size() > 0){
                    mView.setLoadData(listApiDataResult.data);
                }else {
                    mView.loadDataFailed("获取数据失败!");
                }
                // Placed after both branches so the spinner stops on success and on an empty
                // result alike.
                mView.hideSwipeLoading();
            }
        });
    }
}
