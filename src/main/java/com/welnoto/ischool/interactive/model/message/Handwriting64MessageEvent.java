/*
 * Event carrying a handwriting image as a string, built by MessageEventPoster from a
 * MESSAGE_HANDWRITING64 message.
 */
package com.welnoto.ischool.interactive.model.message;

public class Handwriting64MessageEvent extends MessageEvent {
    public String image;

    public Handwriting64MessageEvent(long module_filter, long sender, long position, String image) {
        super(MessageEventPoster.MESSAGE_SLIDE, module_filter, sender, position);

        this.image = image;
    }
}
