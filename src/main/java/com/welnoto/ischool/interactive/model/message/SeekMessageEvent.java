/*
 * Seek event; pos carries the message's pos value, kept apart from the inherited position field.
 */
package com.welnoto.ischool.interactive.model.message;

public class SeekMessageEvent extends MessageEvent {
    public long pos;
    public SeekMessageEvent(long module_filter, long sender, long position, long pos) {
        super(MessageEventPoster.MESSAGE_SEEK, module_filter, sender, position);
        this.pos = pos;
    }
}
