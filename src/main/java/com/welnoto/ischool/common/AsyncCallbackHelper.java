package com.welnoto.ischool.common;

import com.welnoto.ischool.App;

/**
 * Delivers the outcome of background work to a callback on the main thread, so callbacks may
 * touch views. A null callback is ignored.
 */
public class AsyncCallbackHelper {

    public static <T> void setOnComplete(final IAsyncCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        // result and callback are captured as finals so the Runnable can carry them to the main
        // thread.
        App.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }

    public static void setOnError(final IAsyncCallback<?> callback, final IAsyncCallback.ErrorInfo error) {
        if (callback == null) {
            return;
        }
        // Same hand-off as setOnComplete, for the failure path.
        App.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
