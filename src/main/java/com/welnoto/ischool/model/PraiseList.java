/*
 * Holds one page of users as UserBase entries, plus the total page count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class PraiseList implements IJsonModel {

	public long totalPageCount;

	@JsonAlias("list")
	@JsonList(itemType = UserBase.class)
	public List<UserBase> users;

}
