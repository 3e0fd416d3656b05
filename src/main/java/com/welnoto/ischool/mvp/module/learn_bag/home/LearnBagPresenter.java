/*
 * Loads a child's learn-bag items page by page, and the account's child list, through AppService
 * async calls, and hands each result to the contract View. The constructor registers itself with
 * the view first. pageNo is state shared across loadLearnBagData calls: a refresh resets it, a
 * load-more advances it, and a failed load-more rolls it back. getChildInfo picks one of three
 * outcomes: no child, a single child id, or asking the user to choose. Each request handle is kept
 * so that unSubscribe can cancel it before dropping the view.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.LearnBagModel;

import java.util.List;

public class LearnBagPresenter implements LearnBagHomeContract.Presenter {

    private LearnBagHomeContract.View mView;

    private IAsyncResult mIAsyncResult;

    private IAsyncResult mChildInfoAsyncResult;

    private int pageNo = 1;
    /**
     * Used only to detect the last page, since the request itself carries just pageNo: a page with
     * fewer than 20 items ends paging.
     */
    private final static int PAGE_SIZE = 20;

    public LearnBagPresenter(LearnBagHomeContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void loadLearnBagData(final boolean isRefresh, long childId) {
        // A refresh restarts at page 1; any other call advances one page before the request, and a
        // failed load-more steps pageNo back.
        if (isRefresh) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        // Only the most recent learn-bag request handle is held, so it is the only one unSubscribe
        // cancels.
        mIAsyncResult = AppService.getInstance().getLearnBagAsync(String.valueOf(childId), pageNo, new IAsyncCallback<ApiDataResult<LearnBagModel>>() {
            @Override
            public void onError(ErrorInfo info) {
                mView.showError("获取数据失败:" + info.error.getMessage());
                if (isRefresh) {
                    mView.getDataError();
                } else {
                    // Example: pageNo is 3, a load-more moves it to 4, the request fails and it
                    // drops back to 3, so the next load-more asks for page 4 again.
                    pageNo--;
                    mView.stopLoadMore();
                }
            }

            @Override
            public void onComplete(ApiDataResult<LearnBagModel> result) {
                if (result != null && result.resultCode == 0 && result.data != null) {
                    List<LearnBagModel.LearnBagItem> data = result.data.data;
                    if (isRefresh) {
                        // An empty refresh shows the no-data state and returns before
                        // hideSwipeLoading and the end-of-data check.
                        if (data.size() == 0){
                            mView.setNoData();
                            return;
                        }
                        mView.setLearnBagData(data);
                        mView.hideSwipeLoading();
                    } else {
                        mView.addLearnBagData(data);
                        mView.stopLoadMore();
                    }
                    // Applies to both refresh and load-more. Example: 20 items leave load-more
                    // enabled, while 7 items mark the end of the list.
                    if (data.size() < PAGE_SIZE) {
                        mView.setNoMoreData();
                    }
                } else {
                    // A null result, a non-zero resultCode or null data is handled the same way as
                    // a network error, including the pageNo rollback.
                    mView.showError("访问数据失败：");
                    if (isRefresh) {
                        mView.getDataError();
                    } else {
                        pageNo--;
                        mView.stopLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public void getChildInfo() {
        mChildInfoAsyncResult = AppService.getInstance().getChildInfoListAsync(new IAsyncCallback<ApiDataResult<List<ChildInfo>>>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.noChild();
            }

            @Override
            public void onComplete(ApiDataResult<List<ChildInfo>> listApiDataResult) {
                if (listApiDataResult != null && listApiDataResult.resultCode == 0 && listApiDataResult.data != null) {
                    // Example: an empty list shows the no-child state, one child selects it
                    // directly by uid, and two or more children ask the user to pick.
                    if (listApiDataResult.data.size() == 0) {
                        mView.noChild();
                    } else if (listApiDataResult.data.size() == 1){
                        mView.setChildID(listApiDataResult.data.get(0).uid);
                    } else {
                        mView.chooseChild();
                    }
                } else {
                    mView.noChild();
                }
            }
        });
    }

    /**
     * Does nothing; loading starts only when the view calls the load methods.
     */
    @Override
    public void subscribe() {

    }

    /**
     * Cancels the pending requests and drops the view; callbacks arriving after this would see a
     * null mView.
     */
    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        if (mChildInfoAsyncResult != null) {
            mChildInfoAsyncResult.cancel();
            mChildInfoAsyncResult = null;
        }
        mView = null;
    }
}
