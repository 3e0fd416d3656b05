/*
 * Event signalling pause, with no fields beyond those of MessageEvent.
 */
package com.welnoto.ischool.interactive.model.message;

public class PauseMessageEvent extends MessageEvent {
    public PauseMessageEvent(long module_filter, long sender, long position) {
        super(MessageEventPoster.MESSAGE_PAUSE, module_filter, sender, position);
    }
}
