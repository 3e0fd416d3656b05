/*
 * Progress sync for a video slide: id picks the slide, and pos carries message.pos, separate from
 * the inherited position.
 */
package com.welnoto.ischool.interactive.model.message;

public class SlideVideoSeekMessageEvent extends MessageEvent {
    public String id;
    public long pos;

    public SlideVideoSeekMessageEvent(long module_filter, long sender, long position, String id, long pos) {
        super(MessageEventPoster.MESSAGE_SLIDE_VIDEO_SEEK, module_filter, sender, position);

        this.id = id;
        this.pos = pos;
    }
}
