package com.welnoto.ischool.webview;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
public class SchoolWebView extends com.tencent.smtt.sdk.WebView {
    public SchoolWebView(Context c, AttributeSet a) { super(c, a); }
    public void setActivity(Activity a) {}
    public void openUrl(String u) { loadUrl(u); }
    public void setWebViewContainer(com.welnoto.ischool.scheme.IWebViewContainer c) {}
    public void setWebChromeClient(com.tencent.smtt.sdk.WebChromeClient c) {}
    public void clean(View v) {}
}
