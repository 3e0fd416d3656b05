// Stand-in for the X5 web view (com.tencent.smtt), which no registry serves: the callback a page's
// request (a file chooser, a script's value) is answered through.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
