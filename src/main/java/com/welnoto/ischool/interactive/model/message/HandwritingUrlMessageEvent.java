/*
 * Event carrying the image_api string of a handwriting message, built by MessageEventPoster when
 * the message type is MESSAGE_HANDWRITING_URL.
 */
package com.welnoto.ischool.interactive.model.message;

public class HandwritingUrlMessageEvent extends MessageEvent {
    public String image_api;

    public HandwritingUrlMessageEvent(long module_filter, long sender, long position, String image_api){
        super(MessageEventPoster.MESSAGE_SLIDE, module_filter, sender, position);

        this.image_api = image_api;
    }
}
