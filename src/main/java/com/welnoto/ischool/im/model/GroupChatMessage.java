/*
 * A group chat message with its binary MessagePack form. packChatMessage writes a fixed map of
 * eight keys; unpackChatMessage reads a string-keyed map back. gver carries the group's version
 * along with each message.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

public class GroupChatMessage extends ChatMessage
{
    public final static int TARGET_VERSION  = 201603; // 当前支持的协议版本
	
	public int gver;              // 群版本，用来参考群有改变时拉群信息

	// 以下为非通信字段，用于表记
	@JsonIgnore
	@DbIgnore
    public ChatGroup group; // 目标群
	
	
	/**
	 * Stamps the message as a group message with the current time in whole seconds since the
	 * epoch.
	 */
	public GroupChatMessage()
	{
		super();	
		this.target = IMPack.TARGET_GMSG;
		this.ts = new Date().getTime() / 1000;
	}
	
	public static byte[] packChatMessage(GroupChatMessage message) throws IOException
	{
		MessagePack msgpack = new MessagePack();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();		
		Packer packer = msgpack.createPacker(out);
		// The count must equal the eight key/value pairs written below. A new field needs both a
		// pair and a larger count, and readers expecting eight entries will then differ.
		packer.writeMapBegin( 8 ); // 设置为固定个数，如果有新加入后，会造成协议版本不兼容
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
		packer.write("gver");
		packer.write(message.gver);
		packer.flush();
		
		return out.toByteArray();
	}
	
	public static GroupChatMessage unpackChatMessage(byte[] array) throws IOException
	{
		MessagePack msgpack = new MessagePack();
		GroupChatMessage message = new GroupChatMessage();

		// The whole payload must be a map with string keys. from, to, ts, id and stats are
		// required, because get returns null for a missing key and the call on it then throws.
		Map<String, Value> imMsgMap = msgpack.read(array, Templates.tMap(Templates.TString, Templates.TValue));
		
		message.target = IMPack.TARGET_GMSG;
		
		String from = imMsgMap.get("from").asRawValue().getString();
		// Only the part before the first dot is kept: "a.b" becomes "a", and a value without a dot
		// is kept whole.
		message.from = from.split("\\.")[0];
			
		String to = imMsgMap.get("to").asRawValue().getString();
		message.to = to.split("\\.")[0];
		message.ts = imMsgMap.get("ts").asIntegerValue().getInt();
		
		// msg, gver and sid are optional and default to "", 0 and 0.
		if (imMsgMap.get("msg") == null)
			message.msg = "";
		else
			message.msg = imMsgMap.get("msg").asRawValue().getString();
			
		message.id = imMsgMap.get("id").asIntegerValue().getLong();
		message.stats = imMsgMap.get("stats").asIntegerValue().getInt();
		
		if (imMsgMap.get("gver") == null)
			message.gver = 0;
		else
			message.gver = imMsgMap.get("gver").asIntegerValue().getInt();
		
		if ( imMsgMap.get( "sid" ) == null )
             message.sid = 0;
        else
            message.sid = imMsgMap.get( "sid" ).asIntegerValue().getLong();
        
		return message;
	}
	
}
