package com.welnoto.ischool.common;

/**
 * Base callback that callers subclass, overriding onComplete (and onError when they handle
 * failures themselves). Errors are handed on to the wrapped callback, if any; its result type may
 * differ, since only the failure passes through. Without one, the error is only logged.
 */
public class AsyncCallbackWrapper<T> implements IAsyncCallback<T> {
    /**
     * Only onError is ever called on it, so any result type is accepted.
     */
    private final IAsyncCallback<?> mUnderlying;

    public AsyncCallbackWrapper() {
        this(null);
    }

    public AsyncCallbackWrapper(IAsyncCallback<?> underlying) {
        mUnderlying = underlying;
    }

    /**
     * Does nothing: the subclass decides what a result means.
     */
    @Override
    public void onComplete(T result) {
    }

    @Override
    public void onError(ErrorInfo e) {
        // Forwarding wins over logging. With nothing wrapped, a null error or one without an
        // exception is dropped silently.
        if (mUnderlying != null) {
            mUnderlying.onError(e);
        } else if (e != null && e.error != null) {
            e.error.printStackTrace();
        }
    }
}
