/*
 * The same shape as VoteList, but with an int total record count instead of a page count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class VoteOtherList implements IJsonModel{
	public int totalRecordCount;
	@JsonAlias("list")
	@JsonList(itemType = Vote.class)
	public List<Vote> votes;
}
