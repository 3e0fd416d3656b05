package com.welnoto.ischool.interactive.model.message.inner;

/**
 * A player returned to its saved position: the photo taken before the activity was recreated is sent at that position (ms).
 */
public class SendRestoreImgMsgEvent {
    /**
     * Posted by the playback surface with the restored position, right after seeking there.
     */
    public long mPosition;

    public SendRestoreImgMsgEvent(long position) {
        mPosition = position;
    }
}
