package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The soft keyboard was shown.
 */
public class SIMShowEvent {
}
