package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The replay has no player to follow: the slide view shows its default slide.
 */
public class UseSlideDefaultEvent {
}
