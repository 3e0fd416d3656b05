/*
 * Abstract base for filter categories parsed from JSON, giving each one an id and a name.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public abstract class FilterCategory implements IJsonModel {

	public int id;
	public String name;
}
