package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The playback video's size button was pressed: the activity toggles the video between small and full screen.
 */
public class ChangePlaybackVideoSizeEvent {
}
