package com.tencent.smtt.sdk;
public class WebView extends android.webkit.WebView {
    public WebView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
