/*
 * Pairs the view and presenter contracts for a topic list with refresh and load-more paging, topic
 * deletion, likes and sign-in info. The presenter drives the view, reporting loading, replaced or
 * appended data, end of data, empty results and errors through the View methods.
 */
package com.welnoto.ischool.mvp.module.circle;

import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

public interface NewCircleContract {

    interface View extends BaseView {

        void showSwipeLoading();

        void hideSwipeLoading();

        void showError(String msg);

        void setTopicInfo(List<TopicV2> topicList);

        void addTopicInfo(List<TopicV2> topicList);

        void setNoMoreData();

        void stopLoadMore();

        void setNoData();

        void getDataError();

        void deleteSuccess(int position);

        /**
         * The holder comes back with the topic, so the view can update the row it came from.
         */
        void praiseTopicSuccess(TopicV2 topic, BaseRecyclerHolder holder);

        void showSignInData(SigninInfo signinInfo);
    }

    interface Presenter extends BasePresenter {

        void deleteTopic(long topicId, int position);

        void praiseTopic(TopicV2 topic, BaseRecyclerHolder holder);

        void loadSignInData();

        /**
         * In the shown presenter, true restarts paging at page 0 and replaces the list, while
         * false requests the next page and appends it.
         */
        void loadTopicList(boolean initialLoad, long groupId, int reorderType, int type, int week, int month);
    }
}
