/*
 * The outer envelope of every SXIM packet: a three-entry MessagePack map with t as the target
 * type, v as the protocol version and d as the inner payload bytes. pack and unpack convert the
 * envelope; decoding d into a message is left to the message class that matches target. When an
 * envelope is filled from JSON, onAfterFillJsonModel turns the "d" object into the matching
 * message and packs it into data, so data is always binary and never JSON.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.annotation.Message;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Converter;

/** SXIM协议包装 */
@Message
@JsonCustomFill
public class IMPack implements IJsonModel, IDbModel, Serializable
{
	/**
	 * The target values decide which message class reads or builds data; 6 is not defined.
	 */
	public final static int TARGET_UMSG = 1;	// 用户聊天消息
	public final static int TARGET_GMSG = 2;	// 群聊天消息
	public final static int TARGET_PMSG = 3;	// ishool推送消息
	public final static int TARGET_ISCHOOL = 4;	// ischool通知消息
	public final static int TARGET_IMGROUP_UPDATE = 5;	// 群更新消息
	public final static int TARGET_MSGREAD = 7;	// 消息已读
	public final static int TARGET_COURSE = 8;	// 课程消息
    public final static int TARGET_IMGROUP_DELETE = 9;  // 群删除消息
	
	public static byte[] pack(IMPack pack)
	{
		MessagePack msgpack = new MessagePack();
		ByteArrayOutputStream out = new ByteArrayOutputStream();		
		Packer packer = msgpack.createPacker(out);
		
		try
		{
			// Three pairs follow, one for each field; the count must change if a field is added.
			packer.writeMapBegin(3);		// 见IMPack属性个数
			packer.write("t");
			packer.write(pack.target);
			packer.write("v");
			packer.write(pack.version);
			packer.write("d");
			packer.write(pack.data);
			packer.flush();
		}
		catch (IOException e)
		{
		}
		// IOException is caught, so the caller always gets out's current contents rather than an
		// exception.
		return out.toByteArray();
	}
	
	public static IMPack unpack(byte[] buff)
	{
		MessagePack msgpack = new MessagePack();
		IMPack pack = new IMPack();
		try
		{
			// On IOException the pack is returned with whatever fields were set before the
			// failure; unset fields stay 0 or null.
			Map<String, Value> packMap = msgpack.read(buff, Templates.tMap(Templates.TString, Templates.TValue));
			pack.target = packMap.get("t").asIntegerValue().getInt();
			pack.version = packMap.get("v").asIntegerValue().getInt();
			// d is read as raw bytes, so the inner message stays encoded until its class unpacks
			// it.
			Converter converter = new Converter(packMap.get("d"));
			pack.data = converter.readByteArray();
		}
		catch (IOException e)
		{

		}
		return pack;
	}
	
	@JsonAlias( "t" )
	public int target;	// 目标类型
	
	@JsonAlias( "v" )
	public int version;	// 请求协议版本

	@JsonIgnore
	public byte[] data;	// 数据内容
	
    @SuppressWarnings( "unused" )
    private void onAfterFillJsonModel( JSONObject rawData )
    {
        // payload is null when d is absent or is not an object.
        JSONObject payload = rawData.optJSONObject( "d" );
        IMMessage message = null;
        // Only targets 1 to 4 build a message; any other target leaves data unchanged.
        switch( this.target )
        {
            case IMPack.TARGET_UMSG:
            {
                message = new PrivateChatMessage();
                message.target = IMPack.TARGET_UMSG;
                break;
            }
            case IMPack.TARGET_GMSG:
            {
                message = new GroupChatMessage();
                message.target = IMPack.TARGET_GMSG;
                break;
            }
            case IMPack.TARGET_PMSG:
            {
                message = new PublishMessage();
                message.target = IMPack.TARGET_PMSG;
                break;
            }
            case IMPack.TARGET_ISCHOOL:
            {
                message = new ShouxinerMessage();
                message.target = IMPack.TARGET_ISCHOOL;
                break;
            }
            default:
            {
                break;
            }
        }
        
        if ( message != null )
        {
            // The message is filled from the JSON payload and then serialized, so data ends up in
            // the same binary form that unpack produces.
            JsonMappingManager.fillModel( message, payload );
            this.data = SXIMMessage.pack( message );
        }
    }
	
}
