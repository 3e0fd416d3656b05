/*
 * Operations a web-view container offers, each keyed by an id: close, title bar text and
 * visibility, and playing live video or VOB from room JSON, reporting a FunctionResult.
 */
package com.welnoto.ischool.scheme;

import com.welnoto.ischool.common.IAsyncComplete;

public interface IWebViewContainer {
    void close(String id);
    void setTitleBarText(String id, String args, IAsyncComplete<FunctionResult> callback);
    void setTitleBarVisible(String id, Boolean args, IAsyncComplete<FunctionResult> callback);
    void setTitleBarVisibleV2(String id, Boolean args, IAsyncComplete<FunctionResult> callback);
    void playLiveVideo(String id, String roomJson, IAsyncComplete<FunctionResult> callback);
    void playVOB(String id, String roomJson, IAsyncComplete<FunctionResult> callback);
}
