/*
 * An impression label from JSON with an id, a name and a percentage.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class Impression implements IJsonModel {

	public int id;
	public String name;
	public int percentage;
}
