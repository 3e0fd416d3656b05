package com.welnoto.ischool.interactive.model.message.inner;

/**
 * A playback module (audio or video) exists on the page, so the replay follows its timer.
 */
public class HasPlayerEvent {
}
