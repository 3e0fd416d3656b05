/*
 * Contract between the attendance detail view and its presenter. The presenter fetches sign-in
 * records for one user or one group and month, then reports loading, data, empty or error back
 * through the view.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

interface AttendanceDetailContract {
    interface View extends BaseView {

        void showSwipeLoading();

        void hideSwipeLoading();

        void setEmpty();

        void setDetailData(List<AttendanceSignInModel> models);

        void showDateDialog();

        void clickLeft();

        void clickRight();

        void loadDataFailed(String message);
    }

    interface Presenter extends BasePresenter {

        void loadDetailData(long classId, String date, long uid);

        void loadClassDetailData(String classId, String date, boolean isDorm);
    }
}
