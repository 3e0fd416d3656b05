package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The soft keyboard was hidden.
 */
public class SIMHideEvent {
}
