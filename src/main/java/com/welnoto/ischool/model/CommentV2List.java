/*
 * One page of topic comments: totalRecordCount plus the CommentV2 items taken from the JSON key
 * list.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class CommentV2List implements IJsonModel, Serializable {
	public int totalRecordCount;

	@JsonList(itemType = CommentV2.class)
	@JsonAlias(value = "list")
	public List<CommentV2> comments;
}
