package com.vivo.push.model;

/** Stand-in for the Vivo push SDK's notification message: the content its tap hands the app. */
public class UPSNotificationMessage {
    private final String skipContent;

    public UPSNotificationMessage(String skipContent) {
        this.skipContent = skipContent;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
