package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The playback position (ms) saved with the activity's state, for the players to return to.
 */
public class RestorePositionEvent {
    /**
     * Milliseconds from the start of the recording; nothing here checks its range.
     */
    public long mPosition;

    public RestorePositionEvent(long position) {
        mPosition = position;
    }
}
