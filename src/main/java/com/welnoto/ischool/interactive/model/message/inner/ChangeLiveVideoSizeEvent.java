package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The live video's size button was pressed: the activity toggles the video between small and full screen.
 */
public class ChangeLiveVideoSizeEvent {
}
