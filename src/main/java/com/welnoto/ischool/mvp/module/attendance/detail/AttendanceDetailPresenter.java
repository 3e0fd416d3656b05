/*
 * Fetches attendance sign-in lists from AppService and feeds them to the view, keeping one handle
 * to the request in flight. Both load methods follow the same steps: show the swipe spinner,
 * cancel the earlier request, then start the new one and store its handle. On error the view gets
 * a message and the empty state. On completion it gets the data, or the empty state if there is
 * none. Either way the spinner is hidden last, and unSubscribe cancels whatever is still pending.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.model.AttendanceSignInModel;

import java.util.List;

class AttendanceDetailPresenter implements AttendanceDetailContract.Presenter {

    private AttendanceDetailContract.View mView;

    /**
     * Handle of the latest request; null until the first load.
     */
    private IAsyncResult mIAsyncResult;

    AttendanceDetailPresenter(AttendanceDetailContract.View view) {
        this.mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void loadDetailData(long classId, String date, long uid) {

        mView.showSwipeLoading();

        // Each load cancels the earlier request still in flight, then replaces the handle.
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
        // ProjectVersion.isParent() is passed to the service as a flag alongside the ids.
        mIAsyncResult = AppService.getInstance().getAttendanceInfoList(classId, date, uid, ProjectVersion.isParent(),
                new IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>>() {
                    @Override
                    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                        // The error's message is appended to the fixed failure prefix, and
                        // setEmpty then clears the rows left from the previous month.
                        mView.loadDataFailed("获取数据失败:" + errorInfo.error.getMessage());
                        mView.setEmpty();
                        mView.hideSwipeLoading();
                    }

                    @Override
                    public void onComplete(ApiDataResult<List<AttendanceSignInModel>> result) {
                        // A null result, null data or a list of size 0 all count as empty.
                        if (result != null && result.data != null && result.data.size() > 0) {
                            mView.setDetailData(result.data);
                        } else {
                            mView.setEmpty();
                        }
                        mView.hideSwipeLoading();
                    }
                });
    }

    @Override
    public void loadClassDetailData(String groupId, String date, boolean isDorm) {

        mView.showSwipeLoading();

        // The group variant takes a String id, unlike the per-user long class id. The earlier
        // request still in flight is cancelled first.
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
        // isDorm is passed to getAttendanceClassList unchanged.
        mIAsyncResult = AppService.getInstance().getAttendanceClassList(groupId, date, isDorm,
                new IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>>() {
                    @Override
                    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                        mView.loadDataFailed("获取数据失败:" + errorInfo.error.getMessage());
                        mView.setEmpty();
                        mView.hideSwipeLoading();
                    }

                    @Override
                    public void onComplete(ApiDataResult<List<AttendanceSignInModel>> result) {
                        if (result != null && result.data != null && result.data.size() > 0) {
                            mView.setDetailData(result.data);
                        } else {
                            mView.setEmpty();
                        }
                        mView.hideSwipeLoading();
                    }
                });
    }
}
