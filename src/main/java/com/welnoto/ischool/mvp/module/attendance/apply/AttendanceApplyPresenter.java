/*
 * Checks a leave request's start time, end time and reason, then submits it for the last selected
 * group and reports the outcome to the view. askForLeave first runs isFillInTheCorrect, which
 * shows its own error message on the view and returns false, so a failed check sends nothing. When
 * the check passes, both times are parsed with the "yyyy-MM-dd HH:mm" pattern and a loading dialog
 * is shown. The callback then closes the dialog on every path and calls either sendInfoOk or
 * sendInfoFailed. subscribe and unSubscribe are empty, and no request handle is kept.
 */
package com.welnoto.ischool.mvp.module.attendance.apply;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.util.TimeUtils;

import java.util.Date;

class AttendanceApplyPresenter implements AttendanceApplyContract.Presenter {
    private AttendanceApplyContract.View mView;
    private Context mContext;

    AttendanceApplyPresenter(AttendanceApplyContract.View view, Context context) {
        mView = view;
        mContext = context;
    }

    @Override
    public void subscribe() {}

    @Override
    public void unSubscribe() {

    }

    @Override
    public void askForLeave(String startTime, String endTime, String reason) {
        if (isFillInTheCorrect(startTime,endTime,reason)){
            // Assumes a group has already been selected in RuntimeConfig, because the request is
            // tied to its gid.
            long gid = RuntimeConfig.getInstance().getLastSelectedGroup().gid;
            long start_time = TimeUtils.string2Millis(startTime, "yyyy-MM-dd HH:mm");
            long end_time = TimeUtils.string2Millis(endTime, "yyyy-MM-dd HH:mm");
            // The dialog opens before the asynchronous call, and both callback branches close it.
            mView.showLoadingDialog();
            AppService.getInstance().attendanceAskForLeave(gid, start_time, end_time, 1, reason, new IAsyncCallback<ApiResult>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    // A network or service error reaches the user as the failure prefix followed
                    // by the error's own message.
                    mView.sendInfoFailed("请假失败：" + errorInfo.error.getMessage());
                    mView.cancelLoadingDialog();
                }

                @Override
                public void onComplete(ApiResult result) {
                    mView.cancelLoadingDialog();
                    // Only a non-null result with resultCode 0 counts as success; a null result or
                    // any other code gives the generic message.
                    if (result != null && result.resultCode == 0) {
                        mView.sendInfoOk();
                    } else {
                        mView.sendInfoFailed("未知错误！");
                    }
                }
            });
        }
    }

    /**
     * 判断填写的起止日期和原因是否正确
     */
    private boolean isFillInTheCorrect(String beginTime, String endTime, String causeOfLeave){
        // The check fails when the reason is empty or when any input still equals its prompt text.
        if("请填写起始日期".equals(beginTime) || "请填写结束日期".equals(endTime) || "请填写请假原因".equals(causeOfLeave) || TextUtils.isEmpty(causeOfLeave)){
            mView.sendInfoFailed("请假起止日期和原因都必填哦~");
            return false;
        }
        long startLong = TimeUtils.string2Millis(beginTime,"yyyy-MM-dd HH:mm");
        long endLong = TimeUtils.string2Millis(endTime,"yyyy-MM-dd HH:mm");
        long currentLong = new Date().getTime() / 1000;
        String startTime = TimeUtils.millis2StringIschool(startLong);
        String endTimeStr = TimeUtils.millis2StringIschool(endLong);
        String currentTime = TimeUtils.millis2StringIschool(currentLong);
        Log.e("time",startLong + "");
        Log.e("time",endLong + "");
        Log.e("time",startTime);
        Log.e("time",endTimeStr);
        Log.e("time",currentTime);
        // Equal start and end times pass this check; only a start after the end is rejected.
        if (startLong > endLong){
            mView.sendInfoFailed("请假结束日期必须大于开始日期~");
            return false;
        }
        // Rejects a leave whose end lies before currentLong.
        if (currentLong > endLong){
            mView.sendInfoFailed("请假结束日期必须大于当前时间~");
            return false;
        }
        return true;
    }
}
