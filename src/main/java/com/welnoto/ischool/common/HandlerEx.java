/*
 * A Handler base that holds its owner only through a WeakReference; getActivity returns null once
 * the owner has been garbage-collected.
 */
package com.welnoto.ischool.common;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class HandlerEx<T> extends Handler {
    private final WeakReference<T> mActivity;

    public HandlerEx(T activity) {
        mActivity = new WeakReference<>(activity);
    }

    public T getActivity() {
        return mActivity.get();
    }
}
