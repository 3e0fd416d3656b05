/*
 * Loads a category's notices in pages of ten and reports each outcome to an IschoolView. A refresh
 * resets the offset to zero and replaces the list; a load-more moves the offset on by ten and
 * appends. The view and the latest request handle are shared by all calls, so unSubscribe cancels
 * only the most recent request.
 */
package com.welnoto.ischool.mvp.module.ischool;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.IschoolNotify;

import java.util.List;

class IschoolPresenter implements IschoolContract.Presenter {

    private IschoolContract.IschoolView mIschoolView;

    private IAsyncResult mIAsyncResult;

    private int mStart = 0;

    private String category;

    IschoolPresenter(IschoolContract.IschoolView view, String category) {
        mIschoolView = view;
        this.category = category;
    }

    @Override
    public void subscribe() {
        getIschoolItems(true, category);
    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null)
            mIAsyncResult.cancel();
    }

    /**
     * On a refresh this only hides the spinner; on a load-more it marks the list as ended, so a
     * failed or empty next page stops further loading.
     */
    private void stopLoading(boolean isRefresh) {
        if (isRefresh) {
            mIschoolView.hideSwipeLoading();
        } else {
            mIschoolView.setNoMore();
        }
    }

    @Override
    public void getIschoolItems(final boolean isRefresh, final String category) {
        if (isRefresh) {
            mStart = 0;
            mIschoolView.showSwipeLoading();
        } else {
            // The offset moves before the request, so the second page asks for rows from offset
            // 10.
            mStart += 10;
        }
        mIAsyncResult = AppService.getInstance().getIschoolNotifyListAsync(mStart, 10, category, new IAsyncCallback<ApiDataResult<List<IschoolNotify>>>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                mIschoolView.getIschoolFailed("获取数据失败:" + error.error.getMessage());
                stopLoading(isRefresh);
                if (isRefresh) {
                    mIschoolView.getDataError();
                }
            }

            @Override
            public void onComplete(ApiDataResult<List<IschoolNotify>> result) {
                // Only a non-null result with code 0 and at least one row counts as data.
                if (result != null && result.resultCode == 0 && result.data != null && result.data.size() > 0) {
                    if (isRefresh) {
                        mIschoolView.setIschoolItems(result.data);
                        mIschoolView.setLoading();
                        mIschoolView.hideSwipeLoading();
                    } else {
                        mIschoolView.addIschoolItems(result.data);
                    }
                    // A short page means no further rows, so 7 rows on a refresh fill the list and
                    // end the footer at once.
                    if (result.data.size() < 10) {
                        mIschoolView.setNoMore();
                    }
                } else {
                    stopLoading(isRefresh);
                    if (isRefresh) {
                        mIschoolView.setNoData();
                    }
                    // A null result or an empty list with code 0 shows only the empty state; only
                    // a non-zero code shows the server message.
                    if (result != null && result.resultCode != 0) {
                        mIschoolView.getIschoolFailed(result.resultMsg);
                    }
                }
            }
        });
    }

}
