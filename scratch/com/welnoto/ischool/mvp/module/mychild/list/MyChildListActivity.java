package com.welnoto.ischool.mvp.module.mychild.list;
public class MyChildListActivity extends android.app.Activity {}
