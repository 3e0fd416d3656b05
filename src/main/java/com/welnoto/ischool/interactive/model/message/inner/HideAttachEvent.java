package com.welnoto.ischool.interactive.model.message.inner;

/**
 * Asks the chat box to close its attachment panel.
 */
public class HideAttachEvent {
}
