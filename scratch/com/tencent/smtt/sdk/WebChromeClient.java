package com.tencent.smtt.sdk;
import com.tencent.smtt.export.external.interfaces.*;
public class WebChromeClient {
    public void onProgressChanged(WebView v, int p) {}
    public void onShowCustomView(android.view.View v, IX5WebChromeClient.CustomViewCallback c) {}
    public void onHideCustomView() {}
    public boolean onConsoleMessage(ConsoleMessage m) { return false; }
    public void onReceivedTitle(WebView v, String t) {}
}
