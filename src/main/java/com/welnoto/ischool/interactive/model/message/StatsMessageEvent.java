/*
 * Event built from a MESSAGE_STATS message, carrying the sender's display name and message text
 * beside the numeric sender id inherited from MessageEvent.
 */
package com.welnoto.ischool.interactive.model.message;

public class StatsMessageEvent extends MessageEvent {
    //消息来源
    public String sender_name;
    //消息内容
    public String message;

    public StatsMessageEvent(long module_filter, long sender, long position, String sender_name, String message) {
        super(MessageEventPoster.MESSAGE_STATS, module_filter, sender, position);

        this.sender_name = sender_name;
        this.message = message;
    }
}
