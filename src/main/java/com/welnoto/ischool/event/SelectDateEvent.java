/*
 * Empty marker event class with no data; only its type matters.
 */
package com.welnoto.ischool.event;

public class SelectDateEvent {
}
