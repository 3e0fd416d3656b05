/*
 * Comment with id, sender, reply target, text and creation timestamp, usable as both a JSON model
 * and a database model.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class CommentModel implements IJsonModel, IDbModel, Serializable {
	public long id;
	public UserBase sender;
	public UserBase replyto;
	public String content;
	public long createTs;

}
