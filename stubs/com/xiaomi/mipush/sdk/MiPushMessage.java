package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Xiaomi push SDK's message (see PushMessageReceiver): its text, title,
 * description, whether it passes through (1) or shows as a notification (0), and the rest of what
 * the app logs.
 */
public class MiPushMessage implements Serializable {
    private String messageId;
    private int messageType;
    private String content;
    private String alias;
    private String topic;
    private int passThrough;
    private int notifyType;
    private boolean notified;
    private String title;
    private String description;
    private final Map<String, String> extra = new HashMap<>();

    public String getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlias() {
        return alias;
    }

    public String getTopic() {
        return topic;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public boolean isNotified() {
        return notified;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
