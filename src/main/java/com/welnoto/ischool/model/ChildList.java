/*
 * Wraps the children returned under the JSON key list as User objects in childs.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 *
 * 孩子列表
 *
 */
public class ChildList implements IJsonModel {

	@JsonList(itemType=User.class)
	@JsonAlias(value="list")
	public List<User> childs;
}
