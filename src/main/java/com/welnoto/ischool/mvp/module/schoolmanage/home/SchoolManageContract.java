package com.welnoto.ischool.mvp.module.schoolmanage.home;

import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.NewBaseView;

import java.util.List;

/**
 * Contract of the school-management home: the teacher's schools (one picked from a dialog when
 * there are several), then that school's management topics page by page.
 */
public interface SchoolManageContract {

    interface View extends NewBaseView<Presenter> {

        void showLoading();

        void hideLoading();

        void showError(String msg);

        void setNoSchoolInfo();

        void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> list);

        void showSchoolListDialog(TeacherSchoolListModel model);

        void getDataError();

        void setNoData();

        /**
         * Replaces the topics shown, as on a refresh; addSchoolTopicInfo appends a further page to
         * those already shown.
         */
        void setSchoolTopicInfo(List<TopicV2> topics);

        void addSchoolTopicInfo(List<TopicV2> topics);

        void hideSwipeLoading();

        void stopLoadMore();

        void setNoMoreData();
    }

    interface Presenter extends BasePresenter {

        void loadSchoolList();

        void getFaceAddress(long groupId);

        /**
         * isRefresh starts the school's topics over from the first page; otherwise the next page
         * for the same groupId is loaded.
         */
        void loadSchoolTopicList(boolean isRefresh, long groupId);
    }
}
