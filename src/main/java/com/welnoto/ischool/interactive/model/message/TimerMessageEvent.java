/*
 * Timer event built from a MESSAGE_TIMER message; pos holds message.pos alongside the inherited
 * position.
 */
package com.welnoto.ischool.interactive.model.message;

public class TimerMessageEvent extends MessageEvent {
    public long pos;
    public TimerMessageEvent(long module_filter, long sender, long position, long pos) {
        super(MessageEventPoster.MESSAGE_TIMER, module_filter, sender, position);
        this.pos = pos;
    }
}
