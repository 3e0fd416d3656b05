/*
 * Pairs the calls the congestion check screen makes on its presenter with the view callbacks the
 * presenter answers through.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 拥堵检测
 */

public interface CongestionCheckContract {

    interface Presenter extends BasePresenter {

        /**
         * isRefresh true replaces the list from the start and false appends; sid is the school id
         * as text, and cindex is the number of records already loaded, used as the start index.
         */
        void loadActionsList(boolean isRefresh, String sid, int cindex);

        void loadSchoolList();

    }

    /**
     * Callbacks that fill the list, end refresh or load-more, and switch the empty view between
     * the no-school, no-data and error states.
     */
    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void hideSwipeLoading();

        void getDataError();

        void setNoMoreData();

        void showError(String error);

        void showSchoolListDialog(List<TeacherSchoolListModel.SchoolInfo> list);

        void setNoSchoolInfo();

        void addActionInfo(List<ActionModel.ActionItem> datas);

        void setActionInfo(List<ActionModel.ActionItem> datas);

        void setNoData();

        /**
         * Receives the fetched schools before any dialog is shown, so an implementation can keep a
         * single school's id.
         */
        void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> schoolInfos);

        void stopLoadMore();
    }
}
