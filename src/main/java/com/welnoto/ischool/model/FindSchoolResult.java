/*
 * School search results: the matches from the JSON key "list", plus a canCreate flag read
 * alongside them.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class FindSchoolResult implements IJsonModel {

	@JsonAlias(value = { "list" })
	@JsonList(itemType = FindSchoolItem.class)
	public List<FindSchoolItem> schools;

	public boolean canCreate;
}
