// Stand-in for the X5 web view (com.tencent.smtt): the chrome client's callback of a full-screen
// (custom) view.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
