/*
 * A group-delete notice whose body is a bare MessagePack array of group ids, with no map around
 * it. The pack and unpack methods convert between that array and the long[] field.
 */
package com.welnoto.ischool.im.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;

/**
 * @brief 群删除消息
 *
 */
public class GroupDeleteMessage extends SXIMMessage
{
	public final static int TARGET_VERSION  = 201603; // 当前支持的协议版本
	
	/**
	 * Group ids carried by the notice.
	 */
	public long[] id;
	
	public GroupDeleteMessage()
	{
		super();	
		this.target = IMPack.TARGET_IMGROUP_DELETE;
	}
	
	public static byte[] packGroupDeleteMessage(GroupDeleteMessage message) throws IOException
	{
		MessagePack msgpack = new MessagePack();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();		
		Packer packer = msgpack.createPacker(out);
		// Writes the array itself as a MessagePack array of integers, with no key.
		packer.write(message.id);
	
		return out.toByteArray();
	}
	
	public static GroupDeleteMessage unpackGroupDeleteMessage(byte[] array) throws IOException
	{
		MessagePack msgpack = new MessagePack();
		GroupDeleteMessage message = new GroupDeleteMessage();

		// The payload must be an array of integers; an empty array gives a zero-length id.
		List<Long> delMsgList = msgpack.read(array, Templates.tList(Templates.TLong));
		
		message.target = IMPack.TARGET_IMGROUP_DELETE;
		message.id = new long[delMsgList.size()];
		for (int index = 0; index < delMsgList.size(); index++)
		{
		    // Each boxed Long is unboxed into the primitive array, keeping the order of the
		    // payload.
		    message.id[index] = delMsgList.get(index);
		}
		
		return message;
	}
}
