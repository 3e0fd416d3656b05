/*
 * Pairs the view and presenter of the class list screen: the presenter loads classes, and the view
 * shows a swipe spinner, an error message or the loaded list.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

public interface AttendanceClassListContract {

    interface View extends BaseView{
        void showSwipeLoading();
        void hideSwipeLoading();
        void loadDataFailed(String msg);
        void setLoadData(List<ClassInfoModel> classInfoModels);
    }

    interface Presenter extends BasePresenter{
        void loadData();
    }

}
