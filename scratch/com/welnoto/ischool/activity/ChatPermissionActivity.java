package com.welnoto.ischool.activity;
public class ChatPermissionActivity extends android.app.Activity {}
