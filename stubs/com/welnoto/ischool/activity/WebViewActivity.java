// LOCAL SCAFFOLD - do not commit
package com.welnoto.ischool.activity;
public class WebViewActivity extends android.app.Activity {}
