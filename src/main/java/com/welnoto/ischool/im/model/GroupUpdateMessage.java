/*
 * A group-update notice with the same layout as GroupDeleteMessage: the body is a bare MessagePack
 * array of group ids, converted to and from a long[] field. Only the target value differs.
 */
package com.welnoto.ischool.im.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;

public class GroupUpdateMessage extends SXIMMessage
{
    public final static int TARGET_VERSION  = 201603; // 当前支持的协议版本
	
	/**
	 * Ids of the groups that changed.
	 */
	public long[] id;
	
	public GroupUpdateMessage()
	{
		super();	
		this.target = IMPack.TARGET_IMGROUP_UPDATE;
	}
	
	public static byte[] packGroupUpdateMessage(GroupUpdateMessage message) throws IOException
	{
		MessagePack msgpack = new MessagePack();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();		
		Packer packer = msgpack.createPacker(out);
		packer.write(message.id);
	
		return out.toByteArray();
	}
	
	public static GroupUpdateMessage unpackGroupUpdateMessage(byte[] array) throws IOException
	{
		MessagePack msgpack = new MessagePack();
		GroupUpdateMessage message = new GroupUpdateMessage();

		// The payload must be an array of integers; an empty array yields a zero-length id.
		List<Long> delMsgList = msgpack.read(array, Templates.tList(Templates.TLong));
		
		message.target = IMPack.TARGET_IMGROUP_UPDATE;
		message.id = new long[delMsgList.size()];
		for (int index = 0; index < delMsgList.size(); index++)
		{
		    // Each Long is unboxed into the primitive array, keeping the payload's order.
		    message.id[index] = delMsgList.get(index);
		}
		
		return message;
	}
}
