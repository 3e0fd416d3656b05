/*
 * Adds onError to the completion callback; the failure arrives wrapped in ErrorInfo together with
 * an isHandled flag.
 */
package com.welnoto.ischool.common;

/**
 * 异步回调接口
 */

public interface IAsyncCallback<T> extends IAsyncComplete<T> {
    class ErrorInfo {
        public Throwable error;
        public boolean isHandled;

        public ErrorInfo(Throwable e) {
            this.error = e;
        }
    }
    void onError(ErrorInfo e);
}
