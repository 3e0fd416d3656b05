package com.welnoto.ischool.activity;
public class UserInfoActivity extends android.app.Activity {}
