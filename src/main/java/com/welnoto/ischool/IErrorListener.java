package com.welnoto.ischool;

/**
 * Told of an error raised by a background connection (see NettyClient.setErrorListener).
 */
public interface IErrorListener {
    /**
     * ex is whatever the connection threw, of any Throwable type.
     */
    void onError(Throwable ex);
}
