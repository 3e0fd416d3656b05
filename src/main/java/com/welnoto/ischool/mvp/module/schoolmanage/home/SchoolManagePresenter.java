/*
 * Presenter for the school management home screen. On subscribe it fetches the teacher's school
 * list. With exactly one school, it loads that school's topic feed and looks up the face
 * recognition server address for the same group; with several, it hands the list to the view's
 * picker dialog instead. Topic loading is paged: a refresh resets the paging fields, a load-more
 * advances pageIndex first, and a failed load-more steps it back. mIAsyncResult holds the latest
 * school list or topic request so unSubscribe can cancel it before it releases the view.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.text.TextUtils;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ChildSchoolServer;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

public class SchoolManagePresenter implements SchoolManageContract.Presenter {

    /**
     * Each new school list or topic request overwrites this handle, so unSubscribe cancels only
     * the latest one. The face address request is not stored here.
     */
    private IAsyncResult mIAsyncResult;
    private SchoolManageContract.View mView;
    /**
     * Page requested next, counting from 0. A refresh sets it to 0 and a load-more increments it
     * before the request goes out.
     */
    private int pageIndex = 0;
    /**
     * Page size sent with each request. It is also the "no more data" threshold: a page shorter
     * than this ends paging.
     */
    private int pageSize = 20;
    /**
     * Sent back with each topic request and set to -1 on refresh. The response's count is read
     * into a local of the same name, so this field only changes on refresh.
     */
    private int totalRecordCount = -1;

    /**
     * Registers itself with the view so the view can call back in; the view passed in must be
     * non-null.
     */
    public SchoolManagePresenter(SchoolManageContract.View mView){
        this.mView = mView;
        this.mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        loadSchoolList();
    }

    @Override
    public void unSubscribe() {
        // Cancels the stored request and then drops the view. Every load path calls mView
        // directly, so nothing should be loaded after this.
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        mView = null;
    }

    @Override
    public void loadSchoolList() {

        mView.showLoading();

        mIAsyncResult = AppService.getInstance().getTeacherSchoolListAsync(new IAsyncCallback<ApiDataResult<TeacherSchoolListModel>>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.hideLoading();
                mView.showError("获取数据失败："+error.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<TeacherSchoolListModel> schoolListModelApiDataResult) {
                mView.hideLoading();
                // A null result, data or list ends here silently: the loading indicator is already
                // hidden, but neither the empty state nor an error is shown.
                if (schoolListModelApiDataResult != null && schoolListModelApiDataResult.data != null
                        && schoolListModelApiDataResult.data.list != null) {

                    List<TeacherSchoolListModel.SchoolInfo> list = schoolListModelApiDataResult.data.list;

                    if (list.size() <= 0) {
                        mView.setNoSchoolInfo();
                        return;
                    }

                    mView.setSchoolListData(list);

                    // Example: two schools open the picker and nothing more is loaded until the
                    // view picks one. A single school with groupId 42 gets its topics loaded as a
                    // refresh and its face server looked up for 42.
                    if (list.size() > 1) {
                        mView.showSchoolListDialog(schoolListModelApiDataResult.data);
                    } else if (list.size() == 1) {
                        loadSchoolTopicList(true, list.get(0).groupId);
                        getFaceAddress(list.get(0).groupId);
                    }
                }
            }
        });
    }

    @Override
    public void getFaceAddress(long groupId) {

        // The group id is sent as its decimal string, e.g. 42 becomes "42".
        AppService.getInstance().getChildSchoolServerAsync(""+groupId, new IAsyncCallback<ApiDataResult<ChildSchoolServer>>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("没有获取到正确的人脸识别服务器地址:"+error.error.getMessage());
                AppService.getInstance().setAddress("");
            }

            @Override
            public void onComplete(ApiDataResult<ChildSchoolServer> childSchoolServerApiDataResult) {
                if (childSchoolServerApiDataResult != null && childSchoolServerApiDataResult.data != null
                        && !TextUtils.isEmpty(childSchoolServerApiDataResult.data.extip)) {
                    AppService.getInstance().setAddress(childSchoolServerApiDataResult.data.extip);
                } else {
                    AppService.getInstance().setAddress("");
                    ToastyUtil.showError("没有获取到正确的人脸识别服务器地址！");
                }
            }
        });
    }

    @Override
    public void loadSchoolTopicList(final boolean isRefresh, long groupId) {

        // Example: after a refresh, page 0 is requested; two load-mores then request pages 1 and
        // 2.
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 20;
            totalRecordCount = -1;
        } else {
            pageIndex++;
        }

        mIAsyncResult = AppService.getInstance().getTopicListAsync(groupId, 55,
                pageIndex, pageSize, totalRecordCount, 0, 1, 0,
                new IAsyncCallback<ApiDataResult<TopicV2List>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        mView.showError("获取数据失败:"+error.error.getMessage());
                        //调用网络出错，中断刷新动画
                        if (isRefresh) {
                            mView.getDataError();
                        } else {
                            // Undoes the increment made before the request, so the next load-more
                            // asks for the same page again. For example, if page 3 fails, the
                            // index goes back to 2 and the retry requests 3.
                            pageIndex--;
                            mView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onComplete(ApiDataResult<TopicV2List> topicV2ListApiDataResult) {
                        if (topicV2ListApiDataResult != null && topicV2ListApiDataResult.resultCode == 0
                                && topicV2ListApiDataResult.data != null) {

                            // This local shadows the field of the same name, so the response's
                            // total is used only for the empty check below.
                            int totalRecordCount = topicV2ListApiDataResult.data.totalRecordCount;
                            List<TopicV2> topics = topicV2ListApiDataResult.data.topics;
                            if (isRefresh) {

                                // On refresh, a zero total or an empty page shows the empty state
                                // and returns early. That skips hideSwipeLoading and the
                                // no-more-data check.
                                if (totalRecordCount == 0 || topics.size() == 0) {
                                    mView.setNoData();
                                    return;
                                }

                                mView.setSchoolTopicInfo(topics);

                                //刷新中止刷新动画
                                mView.hideSwipeLoading();
                            } else {
                                mView.addSchoolTopicInfo(topics);
                                //刷新中止加载更多loading动画效果
                                mView.stopLoadMore();
                            }

                            // Example: with a page size of 20, a page of 7 topics marks the end. A
                            // full page of 20 leaves load-more enabled.
                            if (topics.size() < pageSize) {
                                //没有更多的数据了
                                mView.setNoMoreData();
                            }

                        } else {
                            // A non-zero resultCode or missing data is handled like a network
                            // error, including the page rollback on a load-more.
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
}
