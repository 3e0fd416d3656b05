/*
 * Start event; pos holds message.pos, separate from the inherited position, as in
 * SeekMessageEvent.
 */
package com.welnoto.ischool.interactive.model.message;

public class StartMessageEvent extends MessageEvent {
    public long pos;

    public StartMessageEvent(long module_filter, long sender, long position, long pos) {
        super(MessageEventPoster.MESSAGE_START, module_filter, sender, position);
        this.pos = pos;
    }
}
