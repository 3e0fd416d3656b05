package com.welnoto.ischool.activity;
public class ActivatedNoticeActivity extends android.app.Activity {}
