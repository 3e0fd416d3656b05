/*
 * An Ad with one extra flag that marks the service as new.
 */
package com.welnoto.ischool.model;

public class DiscoverService extends Ad {

	public boolean isNew;
}
