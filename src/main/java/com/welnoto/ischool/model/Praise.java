/*
 * Models one like on a topic. The private hook builds a User from userId and the username and
 * avatar keys. createTime is stamped locally when the object is constructed rather than read from
 * JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

@JsonCustomFill
public class Praise implements IJsonModel, Serializable {

	@JsonAlias("uid")
	public long userId;

	public long topicId;

	@JsonIgnore
	public User user;

	@JsonIgnore
	public long createTime;

	/**
	 * The timestamp is in milliseconds since the epoch, taken at construction.
	 */
	public Praise() {
		createTime = new Date().getTime();
	}

	/**
	 * This has to run after userId is filled, because userId is copied into the new User;
	 * optString does not throw when a key is absent.
	 */
	private void onAfterFillJsonModel(JSONObject jsonObject) {
		user = new User();
		user.uid = userId;
		user.userName = jsonObject.optString("username");
		user.icon = jsonObject.optString("avatar");
	}

}
