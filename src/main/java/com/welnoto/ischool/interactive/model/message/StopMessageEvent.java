/*
 * Event signalling stop, carrying only the base MessageEvent fields.
 */
package com.welnoto.ischool.interactive.model.message;

public class StopMessageEvent extends MessageEvent {
    public StopMessageEvent(long module_filter, long sender, long position) {
        super(MessageEventPoster.MESSAGE_STOP, module_filter, sender, position);
    }
}
