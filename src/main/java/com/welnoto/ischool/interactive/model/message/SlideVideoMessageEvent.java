/*
 * Event for a video slide on the current page, carrying its id and url; posted for type
 * MESSAGE_SLIDE_VIDEO (1 << 17).
 */
package com.welnoto.ischool.interactive.model.message;

public class SlideVideoMessageEvent extends MessageEvent {
    public String id;
    public String url;

    public SlideVideoMessageEvent(long module_filter, long sender, long position, String id, String url) {
        super(MessageEventPoster.MESSAGE_SLIDE_VIDEO, module_filter, sender, position);

        this.id = id;
        this.url = url;
    }
}
