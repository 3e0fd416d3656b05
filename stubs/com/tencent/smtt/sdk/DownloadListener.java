// Stand-in for the X5 web view (com.tencent.smtt): told when a link leads to a download.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
