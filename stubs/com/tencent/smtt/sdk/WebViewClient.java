// Stand-in for the X5 web view (com.tencent.smtt): the client asked before the view follows a
// link; false lets the view load it.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
