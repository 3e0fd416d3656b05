/*
 * A child's basic info with two separate lists, both filled from JSON with Impression as the
 * element type.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class ChildRadar implements IJsonModel{
	
	public UserBase childInfo;
	
	@JsonList(itemType=Impression.class)
	public List<Impression> impressions1;
	
	@JsonList(itemType=Impression.class)
	public List<Impression> impressions2;
}
