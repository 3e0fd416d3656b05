package com.welnoto.ischool.activity;
public class IschoolSettingActivity extends android.app.Activity {}
