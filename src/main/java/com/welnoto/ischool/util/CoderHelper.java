package com.welnoto.ischool.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 资源关闭工具。
 */
public class CoderHelper {

    /**
     * 关闭流、数据库等资源；null 忽略，关闭时的异常忽略。
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Only IOException is swallowed; a runtime exception from close still propagates.
        try {
            closeable.close();
        } catch (IOException e) {
            // 关闭失败无需处理
        }
    }
}
