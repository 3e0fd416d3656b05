/*
 * Wraps a Volley request so that callers can cancel it.
 */
package com.welnoto.ischool.api;

import com.android.volley.Request;
import com.welnoto.ischool.common.IAsyncResult;

public class AsyncResult implements IAsyncResult {

    /**
     * Null when the no-argument constructor is used, in which case cancel does nothing.
     */
    Request<?> mReq;

    public AsyncResult() {

    }

    public AsyncResult(Request<?> req) {
        mReq = req;
    }

    @Override
    public void cancel() {
        if (mReq != null) {
            mReq.cancel();
        }
    }

    @Override
    public void waitResult() {
        throw new UnsupportedOperationException("暂未实现！");
    }
}
