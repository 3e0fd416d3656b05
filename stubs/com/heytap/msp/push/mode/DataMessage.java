package com.heytap.msp.push.mode;

/** Stand-in for the Heytap push SDK's data (pass-through) message: its content. */
public class DataMessage {
    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
