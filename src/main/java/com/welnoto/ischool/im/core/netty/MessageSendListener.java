/*
 * Callbacks reporting send success, send failure and acknowledgement receipt for each message id.
 */
package com.welnoto.ischool.im.core.netty;

public interface MessageSendListener {
    void onMessageSendSuccess(int msgId);
    void onMessageSendFailed(int msgId);
    void onMessageAckReceived(int msgId);
}
