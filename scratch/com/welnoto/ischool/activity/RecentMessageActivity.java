package com.welnoto.ischool.activity;
public class RecentMessageActivity extends android.app.Activity {}
