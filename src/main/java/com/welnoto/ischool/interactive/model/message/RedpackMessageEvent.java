/*
 * Red packet event built from a MESSAGE_REDPACK message; its int id comes from message.rp_id,
 * unlike the String ids of chat events.
 */
package com.welnoto.ischool.interactive.model.message;

public class RedpackMessageEvent extends MessageEvent {
    public int id;
    public String dst;
    public int style;

    public RedpackMessageEvent(long module_filter, long sender, long position, int id, String dst, int style){
        super(MessageEventPoster.MESSAGE_REDPACK, module_filter, sender, position);

        this.id = id;
        this.dst = dst;
        this.style = style;
    }
}
