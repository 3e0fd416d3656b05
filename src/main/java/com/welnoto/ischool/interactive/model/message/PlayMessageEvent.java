/*
 * Event signalling play, carrying only the base MessageEvent fields.
 */
package com.welnoto.ischool.interactive.model.message;

public class PlayMessageEvent extends MessageEvent {
    public PlayMessageEvent(long module_filter, long sender, long position) {
        super(MessageEventPoster.MESSAGE_PLAY, module_filter, sender, position);
    }
}
