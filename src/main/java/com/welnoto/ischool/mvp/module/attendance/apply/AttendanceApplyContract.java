/*
 * Pairs the leave presenter with its view. The presenter takes start, end and reason. The view
 * reports the result and shows the pickers and loading.
 */
package com.welnoto.ischool.mvp.module.attendance.apply;

import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

public interface AttendanceApplyContract {

    interface Presenter extends BasePresenter{

        void askForLeave(String start, String end, String reason);
    }

    interface View extends BaseView{

        void sendInfoOk();

        void sendInfoFailed(String msg);

        void showReasonPopWindow(android.view.View view);

        void showDateAndTime(int type);

        void showLoadingDialog();

        void cancelLoadingDialog();
    }
}
