/*
 * A handle to a pending operation that can be awaited or cancelled.
 */
package com.welnoto.ischool.common;

public interface IAsyncResult {
    void waitResult();
    void cancel();
}
