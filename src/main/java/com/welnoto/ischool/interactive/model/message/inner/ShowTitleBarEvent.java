package com.welnoto.ischool.interactive.model.message.inner;

/**
 * Asks the activity to show the title bar (a touch near the top of the screen).
 */
public class ShowTitleBarEvent {
}
