/*
 * A notification from JSON with a type, an action and an image; createTs comes from the key "ts".
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

public class IschoolNotify implements IJsonModel {

	public int mtype;
	public String action;

	@JsonAlias(value = "ts")
	public long createTs;

	public String image;
}
