// Stand-in for the X5 web view (com.tencent.smtt): the chrome client (progress, title, full-screen
// video, console, file chooser), fed by Android's own web view through WebView.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /** false: the page's request is not taken, and the view answers it with nothing. */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    /** The chooser of older pages (one file); Android's web view no longer asks it. */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        valueCallback.onReceiveValue(null);
    }

    /** What the page's file input accepts. */
    public static class FileChooserParams {
        private final android.webkit.WebChromeClient.FileChooserParams mParams;

        FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            mParams = params;
        }

        public String[] getAcceptTypes() {
            return mParams.getAcceptTypes();
        }
    }
}
