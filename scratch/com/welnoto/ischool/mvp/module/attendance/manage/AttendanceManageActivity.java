package com.welnoto.ischool.mvp.module.attendance.manage;
public class AttendanceManageActivity extends android.app.Activity {}
