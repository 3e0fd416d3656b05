/*
 * Abstract base for chat and push messages: it adds sender, timestamp, message id and status to
 * SXIMMessage and marks the class as both a JSON model and a database model. The sender is stored
 * in the column fromid.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbAlias;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/** SXIM标准消息元素 */
public abstract class IMMessage extends SXIMMessage implements IJsonModel, IDbModel, Serializable
{
    public final static int STATS_UNREAD       = 0; // 消息状态：未读
    public final static int STATS_READED       = 1; // 消息状态：已读
    public final static int STATS_SENDED       = 2; // 消息状态：已发送
    public final static int STATS_SEND_ERROR   = 3; // 消息状态：发送错误
    public final static int STATS_SEND_SUCCESS = 4; // 消息状态：发送成功

    @DbAlias( "fromid" )
	public String from; 	    // 消息来源

	/**
	 * Seconds since the epoch, as the chat message constructors set it.
	 */
	public long   ts;			// UTS时间戳
	public long   id;			// 消息编号
	
	public int    stats;		// 消息状态
}
