/*
 * Base of the event classes posted by MessageEventPoster. type holds one MessageEventPoster
 * constant, set by each subclass constructor, beside the filter, sender and position fields.
 */
package com.welnoto.ischool.interactive.model.message;

public class MessageEvent {
    //消息类型
    public long type;
    public long module_filter;
    //消息来源
    public long sender;
    //消息播放位置
    public long position;

    public MessageEvent(long type, long module_filter, long sender, long position){
        this.type = type;
        this.module_filter = module_filter;
        this.sender = sender;
        this.position = position;
    }
}
