/*
 * Implements the topic list presenter on top of AppService's asynchronous calls and turns each
 * callback into view updates. Paging state is shared across loadTopicList calls: a refresh resets
 * it and a load-more advances it. The totalRecordCount from each success is sent with the next
 * request. Each kind of request keeps its latest handle, so unSubscribe can cancel it before
 * releasing the view.
 */
package com.welnoto.ischool.mvp.module.circle;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

public class NewCirclePresenter implements NewCircleContract.Presenter {

    private NewCircleContract.View mView;
    /**
     * A new request of the same kind overwrites its handle here; the earlier handle is not
     * cancelled first.
     */
    private IAsyncResult mIAsyncResult;
    private IAsyncResult mDeleteAsyncResult;
    private IAsyncResult mPraiseAsyncResult;
    private IAsyncResult mSignInAsyncResult;
    /**
     * Page numbers start at 0. totalRecordCount stays -1 until a successful response arrives, and
     * a refresh sets it back to -1.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private int totalRecordCount = -1;

    public NewCirclePresenter(NewCircleContract.View view) {
        mView = view;
    }

    /**
     * No loading starts here; requests begin only when the view calls loadTopicList or
     * loadSignInData.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        // The most recent request of each kind is held, and each of those is cancelled.
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        if (mDeleteAsyncResult != null) {
            mDeleteAsyncResult.cancel();
            mDeleteAsyncResult = null;
        }
        if (mPraiseAsyncResult != null) {
            mPraiseAsyncResult.cancel();
            mPraiseAsyncResult = null;
        }
        if (mSignInAsyncResult != null) {
            mSignInAsyncResult.cancel();
            mSignInAsyncResult = null;
        }
        if (mView != null) {
            mView = null;
        }
    }

    @Override
    public void loadTopicList(final boolean isRefresh, long groupId, int reorderType, int type, int week, int month) {

        // A refresh starts over with page 0, size 20 and count -1. For example, after pages 0 to 2
        // have loaded, a refresh asks for page 0 again.
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 20;
            totalRecordCount = -1;
        } else {
            // pageIndex is increased before the request is sent and is rolled back on failure.
            // After a failure, the next load-more asks for the same page again.
            pageIndex++;
        }

        // The paging values are sent as they stand after the step above; groupId, reorderType,
        // type, week and month pass through unchanged.
        mIAsyncResult = AppService.getInstance().getTopicListAsync(groupId, reorderType, pageIndex, pageSize, totalRecordCount, type, week, month, new IAsyncCallback<ApiDataResult<TopicV2List>>() {

            @Override
            public void onError(ErrorInfo info) {
                mView.showError("获取话题数据失败：" + info.error.getMessage());
                // A failed refresh switches the view to its error state, while a failed load-more
                // only stops the spinner and leaves the shown list in place.
                if (isRefresh) {
                    mView.getDataError();
                } else {
                    pageIndex--;
                    mView.stopLoadMore();
                }
            }

            @Override
            public void onComplete(ApiDataResult<TopicV2List> result) {
                // Success needs the result, its data and its topics list all to be non-null; the
                // server's total is kept for the next request.
                if (result != null && result.data != null && result.data.topics != null) {
                    List<TopicV2> topics = result.data.topics;
                    totalRecordCount = result.data.totalRecordCount;
                    if (isRefresh) {
                        // An empty first page shows the no-data state and returns early, so
                        // setNoMoreData below is not called for it.
                        if (topics.size() == 0) {
                            mView.setNoData();
                            return;
                        } else {
                            mView.setTopicInfo(topics);
                            mView.hideSwipeLoading();
                        }
                    } else {
                        mView.addTopicInfo(topics);
                        mView.stopLoadMore();
                    }
                    // A short page ends paging. With pageSize 20, a page of 7 topics calls
                    // setNoMoreData, while a page of exactly 20 leaves load-more open even if
                    // nothing follows.
                    if (topics.size() < pageSize) {
                        mView.setNoMoreData();
                    }
                } else {
                    // A null result, data or topics list is treated as a failure. On load-more
                    // the error is shown and the load-more spinner stopped.
                    mView.showError("访问数据失败：");
                    if (isRefresh) {
                        mView.getDataError();
                    } else {
                        pageIndex--;
                        mView.stopLoadMore();
                    }
                }
            }
        });

    }

    @Override
    public void deleteTopic(long topicId, final int position) {
        mDeleteAsyncResult = AppService.getInstance().deleteTopicAsync(topicId, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo info) {
                mView.showError("删除话题数据失败：" + info.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult result) {
                // A non-zero resultCode is shown with the server's message; a null result leads to
                // no view call.
                if (result != null) {
                    if (result.resultCode == 0) {
                        // position is the index the caller passed in, returned unchanged.
                        mView.deleteSuccess(

                                position);

                    } else
                        mView.showError("删除话题数据失败:" + result.resultMsg);
                }
            }
        });
    }

    @Override
    public void praiseTopic(final TopicV2 item, final BaseRecyclerHolder holder) {
        // The request asks for the opposite of the topic's current isIPraised, so each call
        // toggles the like. The topic is not modified here; praiseTopicSuccess receives it and the
        // holder as they were given.
        mPraiseAsyncResult = AppService.getInstance().praiseTopicAsync(item.id, !item.isIPraised, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo info) {
                // Like failures are shown as a toast through ToastyUtil, not through the view, and
                // the same toast covers a non-zero result.
                ToastyUtil.showError("和服务器交互失败，请重试！");
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result != null && result.resultCode == 0) {
                    mView.praiseTopicSuccess(item, holder);
                } else {
                    ToastyUtil.showError("和服务器交互失败，请重试！");
                }
            }
        });
    }

    @Override
    public void loadSignInData() {
        // This call's handle is stored in mSignInAsyncResult.
        mSignInAsyncResult = AppService.getInstance().getSigninInfoAsync(new IAsyncCallback<ApiDataResult<SigninInfo>>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError("与服务器交互失败：" + info.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<SigninInfo> result) {
                // Only a non-null result with data and resultCode 0 reaches the view; any other
                // completed response causes no call and no toast.
                if (result != null && result.data != null && result.resultCode == 0) {
                    mView.showSignInData(result.data);
                }
            }
        });
    }

}
