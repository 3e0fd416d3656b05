package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The chat box opened its attachment panel (emotions, photo, red packet); the activity lifts the chat box.
 */
public class ShowAttachEvent {
}
