/*
 * Fetches the school list and pages of congestion check records through AppService and reports
 * each outcome to the view. loadSchoolList decides how a school is chosen: none leads to the
 * no-school state, one loads its records at once, and several open a picker dialog.
 * loadActionsList requests a page from a start index and routes the result to either replace or
 * append the list. Only the latest request handle is kept, and unSubscribe cancels it and drops
 * the view.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.TeacherSchoolListModel;

import java.util.List;

/**
 * 拥堵检测
 */

public class CongestionCheckPresenter implements CongestionCheckContract.Presenter {

    private CongestionCheckContract.View mView;
    /**
     * Handle of the last started request; each load call overwrites it.
     */
    private IAsyncResult mIAsyncResult;

    public CongestionCheckPresenter(CongestionCheckContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        // The view is dropped; the activity calls this from onDestroy.
        mView = null;
    }

    @Override
    public void loadSchoolList() {
        mView.showLoading();
        mIAsyncResult = AppService.getInstance().getUserSchoolListAsync(new IAsyncCallback<ApiDataResult<List<TeacherSchoolListModel.SchoolInfo>>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.hideLoading();
                mView.showError("获取数据失败：" + errorInfo.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<List<TeacherSchoolListModel.SchoolInfo>> result) {
                mView.hideLoading();
                // A null result or null data only hides the loading indicator and leaves the
                // screen unchanged.
                if (result != null && result.data != null) {
                    List<TeacherSchoolListModel.SchoolInfo> schoolInfos = result.data;
                    if (schoolInfos.size() <= 0) {
                        mView.setNoSchoolInfo();
                        return;
                    } else {
                        // The view gets the list first, so it can store the single school's id
                        // before the records load below.
                        mView.setSchoolListData(schoolInfos);
                    }

                    if (schoolInfos.size() > 1){
                        mView.showSchoolListDialog(result.data);
                    }else if (schoolInfos.size() == 1){
                        // Loaded as a refresh from index 0, so the first page replaces the list.
                        loadActionsList(true,schoolInfos.get(0).groupId+"",0);
                    }
                }

            }
        });
    }

    @Override
    public void loadActionsList(final boolean isRefresh, String sid, int cindex) {
        // Requests 12 records starting at cindex; the first argument is sent empty.
        mIAsyncResult = AppService.getInstance().getActionListAsync("", sid, 12, cindex, new IAsyncCallback<ApiDataResult<List<ActionModel.ActionItem>>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.showError("获取数据失败:" + errorInfo.error.getMessage());
                // Only a refresh switches the screen to the error state; a failed load-more shows
                // just the toast.
                if (isRefresh) {
                    mView.getDataError();
                }
            }

            @Override
            public void onComplete(ApiDataResult<List<ActionModel.ActionItem>> result) {
                // A response counts only with resultCode 0 and non-null data; anything else shows
                // a toast.
                if (result != null && result.resultCode == 0 && result.data != null) {
                    List<ActionModel.ActionItem> infos = result.data;
                    if (isRefresh) {
                        // An empty first page gives the no-data state, which also ends the
                        // refresh, so the method returns early.
                        if (infos.size() == 0) {
                            mView.setNoData();
                            return;
                        } else {
                            mView.setActionInfo(infos);
                            mView.hideSwipeLoading();
                        }
                    } else {
                        mView.addActionInfo(infos);
                        mView.stopLoadMore();
                    }
                    // A page shorter than 20 records marks the end, so the layout stops offering
                    // load-more; e.g. 5 records returned by a load-more end the list.
                    if (infos.size() < 20) {
                        mView.setNoMoreData();
                        return;
                    }
                } else {
                    mView.showError("访问数据失败：");
                }
            }
        });
    }

}
