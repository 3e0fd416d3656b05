package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * One row of the attendance lists (/ischoolsignin/get*Signin, "list"): a day's, or in the class
 * list a member's, sign-in and sign-out. Times are Unix timestamps; 0 means no record.
 */
public class AttendanceSignInModel implements IJsonModel {
    /**
     * The fields are filled from JSON and only read through the getters below.
     */
    private long date;          // 日期
    private String uname;       // 姓名（班级考勤）
    private long signin;        // 签到时间
    private long signout;       // 签退时间
    private boolean abnormal;   // 考勤异常
    private String remark;      // 说明（请假、迟到...），正常时为空

    public long getDate() {
        return date;
    }

    public String getUname() {
        return uname;
    }

    /**
     * This is 0 when there is no sign-in, so check it before formatting it as a time.
     */
    public long getSignin() {
        return signin;
    }

    /**
     * The same holds for sign-out: 0 means no record.
     */
    public long getSignout() {
        return signout;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public String getRemark() {
        return remark;
    }
}
