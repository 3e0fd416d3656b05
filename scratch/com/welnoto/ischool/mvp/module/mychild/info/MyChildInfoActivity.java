package com.welnoto.ischool.mvp.module.mychild.info;
public class MyChildInfoActivity extends android.app.Activity {
    public static void start(android.content.Context c, long uid) {}
}
