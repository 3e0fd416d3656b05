/*
 * Slide change event carrying the message's src string; posted for messages whose type is
 * MESSAGE_SLIDE.
 */
package com.welnoto.ischool.interactive.model.message;

public class SlideMessageEvent extends MessageEvent {
    public String src;
    public SlideMessageEvent(long module_filter, long sender, long position, String src) {
        super(MessageEventPoster.MESSAGE_SLIDE, module_filter, sender, position);
        this.src = src;
    }
}
