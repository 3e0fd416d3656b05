/*
 * An honor parsed from JSON with an id, name and icon, and serializable under a fixed version id.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class Honor implements IJsonModel, Serializable{

	
	private static final long serialVersionUID = 1L;
	public long id;
	public String name;
	public String icon;
}
