/*
 * A public account as received in JSON and stored in the database, keyed by pid.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

import java.io.Serializable;

/**
 * 公共帐号对象
 */
@DbDataPrimaryKey( "pid" )
public class PublishAccount implements IJsonModel, IDbModel, Serializable 
{
	/**
	 * The JSON key is "id", while the database key is pid.
	 */
	@JsonAlias( "id" )
	public long pid;	    // 公众帐号标志
	public String name;         // 公众帐号昵称
	public String logo;         // 公众帐号ICON
	public String introduction; // 公众帐号简介
}
