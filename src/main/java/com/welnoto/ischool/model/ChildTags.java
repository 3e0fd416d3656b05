/*
 * A child's private and public tag lists, both of TagInfo items, together with the child's basic
 * info.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class ChildTags implements IJsonModel {
	@JsonList(itemType=TagInfo.class)
	public List<TagInfo> privateTags;
	
	@JsonList(itemType=TagInfo.class)
	public List<TagInfo> publicTags;
	
	public UserBase childInfo;
	
}
