package com.welnoto.ischool.activity;
public class SettingActivity extends android.app.Activity {}
