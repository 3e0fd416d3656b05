/*
 * Base for IM messages with sender and creation time, none of which are read from JSON; fromUser
 * is also kept out of the database.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

public class ImMessage implements IJsonModel, IDbModel, Serializable {

	@DbIgnore
	@JsonIgnore
	public User fromUser;

	@JsonIgnore
	public long createTime;
	
	@JsonIgnore
	public long fromUserId;
}
