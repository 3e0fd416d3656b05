/*
 * Holds users with a total record count. Each entry keeps its id and name as strings in
 * underscore-named fields.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class PraiseUserList implements IJsonModel, Serializable {

	public int totalRecordCount;

	@JsonAlias("list")
	@JsonList(itemType = PraiseUser.class)
	public List<PraiseUser> users;

	/**
	 * Unlike UserBase, this keeps the user id as a String and not as a number.
	 */
	public static class PraiseUser implements IJsonModel, Serializable {
		public String user_id;
		public String user_name;
	}
}
