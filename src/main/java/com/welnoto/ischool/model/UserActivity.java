/*
 * An activity with an id, a name and a URL. isActiviting is read from the "is_activity" key.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

public class UserActivity implements IJsonModel {


	/**
	 * 活动id
	 */
	public String id;
	/**
	 * 活动名称
	 */

	public String name;

	/**
	 * 活动url
	 */

	public String url;

	/**
	 * 是否活动中
	 */
	@JsonAlias("is_activity")
	public boolean isActiviting;
}
