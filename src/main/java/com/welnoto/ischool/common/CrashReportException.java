package com.welnoto.ischool.common;

/**
 * The exception handed to the crash reporter (CrashReport.postCatchedException) for a failure that
 * was caught and handled: it carries a description and the original cause.
 */
public class CrashReportException extends RuntimeException {

    /**
     * The message becomes the cause's toString, as for RuntimeException(Throwable).
     */
    public CrashReportException(Throwable cause) {
        super(cause);
    }

    public CrashReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
