/*
 * An honor icon template with an id, an icon and an isSelect flag.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class HonorTemplate implements IJsonModel,Serializable {

	public int id;
	public String icon;

	public boolean isSelect;
}
