/*
 * A single-method callback that receives the result of an asynchronous operation.
 */
package com.welnoto.ischool.common;

/**
 * 异步完成接口
 */

public interface IAsyncComplete<T> {
    void onComplete(T result);
}
