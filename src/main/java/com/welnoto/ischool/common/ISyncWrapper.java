/*
 * A single-method wrapper whose run returns a value of type T.
 */
package com.welnoto.ischool.common;

public interface ISyncWrapper<T> {
    T run();
}
