package com.welnoto.ischool.activity;
public class WebViewActivity extends android.app.Activity {
    public static final String WEBVIEW_TITLE = "title";
    public static final String WEBVIEW_URL = "url";
}
