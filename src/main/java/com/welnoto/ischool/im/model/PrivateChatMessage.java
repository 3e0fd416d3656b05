/*
 * A one-to-one chat message with its binary MessagePack form. It has the same layout as
 * GroupChatMessage but lacks gver, so the map has seven keys.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

public class PrivateChatMessage extends ChatMessage
{
    public final static int TARGET_VERSION  = 201603; // 当前支持的协议版本

	// 以下为非通信字段，用于表记
	@JsonIgnore
	@DbIgnore
	public User toUser;	// 目标用户（目标的uid）
	
	
	/**
	 * Marks the message as a user message and stamps the current time in seconds.
	 */
	public PrivateChatMessage()
	{
		super();	
		this.target = IMPack.TARGET_UMSG;
		this.ts = new Date().getTime() / 1000;
	}
	
	public static byte[] packChatMessage(PrivateChatMessage message) throws IOException
	{
		MessagePack msgpack = new MessagePack();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();		
		Packer packer = msgpack.createPacker(out);
		// The count must equal the seven pairs written below; adding a field means changing both.
		packer.writeMapBegin(7); // 设置为固定个数，如果有新加入后，会造成协议版本不兼容
		packer.write("from");
		packer.write(message.from);
		packer.write("to");
		packer.write(message.to);
		packer.write("ts");
		packer.write(message.ts);
		packer.write("msg");
		packer.write(message.msg);
		packer.write("id");
		packer.write(message.id);
		packer.write("sid");
		packer.write(message.sid);
		packer.write("stats");
		packer.write(message.stats);
		packer.flush();
		
		return out.toByteArray();
	}
	
	public static PrivateChatMessage unpackChatMessage(byte[] array) throws IOException
	{
		MessagePack msgpack = new MessagePack();
		PrivateChatMessage message = new PrivateChatMessage();

		// from, to, ts, id and stats are required, because a missing key gives null and the call
		// on it throws; msg and sid default to "" and 0.
		Map<String, Value> imMsgMap = msgpack.read(array, Templates.tMap(Templates.TString, Templates.TValue));
		
	    message.target = IMPack.TARGET_UMSG;
		String from = imMsgMap.get("from").asRawValue().getString();
		// Keeps only the text before the first dot: "a.b" becomes "a".
		message.from = from.split("\\.")[0];
			
		String to = imMsgMap.get("to").asRawValue().getString();
		message.to = to.split("\\.")[0];
		message.ts = imMsgMap.get("ts").asIntegerValue().getInt();
		
		if (imMsgMap.get("msg") == null)
			message.msg = "";
		else
			message.msg = imMsgMap.get("msg").asRawValue().getString();
			
		message.id = imMsgMap.get("id").asIntegerValue().getLong();
		message.stats = imMsgMap.get("stats").asIntegerValue().getInt();
		
		if ( imMsgMap.get( "sid" ) == null )
            message.sid = 0;
        else
            message.sid = imMsgMap.get( "sid" ).asIntegerValue().getLong();
		
		return message;
	}
	
}
