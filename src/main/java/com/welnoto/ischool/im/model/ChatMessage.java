/*
 * Holds one chat message and keeps three views of its body in step: msg as UBB text, rawContent as
 * the string stored in the database column "content", and content as the live object, a String for
 * text and red packets or a MediaContent for image, audio and video. setContent starts from an
 * object, setContentFromUbb starts from UBB text and setRawContent starts from the stored string;
 * each one sets the other views from its input. After a database fill the body is rebuilt through
 * setRawContent, which reads contentType, so the type must already be set. MediaContent writes
 * itself as the JSON string that setRawContent reads back.
 */
package com.welnoto.ischool.im.model;

import android.text.TextUtils;

import com.welnoto.ischool.db.DbAlias;
import com.welnoto.ischool.db.DbCustomFill;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.DbRowId;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JSONObjectExtensions;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.ubb.Ubb;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

import net.sqlcipher.Cursor;

import org.json.JSONObject;

@DbCustomFill
public class ChatMessage extends IMMessage
{
	public String  msg;				// 消息内容
	/**
	 * Zero means the message is not a reply; the unpack methods set 0 when the key is absent.
	 */
	public long    sid;				// 针对消息的回复编号
	
	/**
	 * Stored in the column toid.
	 */
	@DbAlias( "toid" )
    public String to;              // 接收人
	
	// 以下为非通信字段，用于表记
	@DbIgnore
	@JsonIgnore
	public User    fromUser;		// 消息发送人
	
	/**
	 * Local only: never part of the JSON.
	 */
	@JsonIgnore
	public boolean isReaded;		// 本地字段：是否已读

	/**
	 * Local send state, separate from the protocol's stats values in IMMessage.
	 */
	public final static int LOCAL_STATE_SENDING = 0x00;		// 本地状态：正在发送
	public final static int LOCAL_STATE_SENDED  = 0x01;		// 本地状态：发送成功
	public final static int LOCAL_STATE_SENDERROR = 0x02;   // 本地状态：发送失败
	@JsonIgnore
	public int localStats;			// 本地字段：发送状态
	
	public final static int CONTENT_TYPE_TEXT = 0;			// 消息类型：文本
	public final static int CONTENT_TYPE_IMAGE = 1;			// 消息类型：图片
	public final static int CONTENT_TYPE_AUDIO = 2;			// 消息类型：音频
	public final static int CONTENT_TYPE_VIDEO = 3;			// 消息类型：视频
    public final static int CONTENT_TYPE_REDPACK = 4;       // 消息类型：红包
	
	/**
	 * Not sent over JSON; it is derived from the UBB text or set by the caller, and it is kept in
	 * the database so that setRawContent can rebuild content.
	 */
	@JsonIgnore
    public int contentType;			// 内容类型
	
	@DbRowId
	@JsonIgnore
	public long rawid;				// 数据库主键
	
	/**
	 * The persisted form of the body: the plain text, or MediaContent JSON for media types.
	 */
	@DbAlias("content")
    @JsonIgnore
	private String rawContent;	    // ischool原始的内容（类型为非文本时）
	
	/**
	 * Not persisted; rebuilt from rawContent after each database fill.
	 */
	@DbIgnore
    @JsonIgnore
	private Object content;         // 具体内容
	
	public Object getContent() {
		return this.content;
	}
	
	public String getRawContent() {
        return this.rawContent;
    }
	
	/**
	 * 设置内容<br>
	 * @param content 文本时传入字符串，多媒体对象时传入MediaContent
	 * @param contentType 使用ChatMessage.CONTENT_TYPE_XXX
	 * @param updateMsg 是否更新msg字段
	 */
	public void setContent( Object content, int contentType, boolean updateMsg )
	{
		// For text, all three views become the same String. A non-String content throws
		// ClassCastException.
		this.contentType = contentType;
        if ( contentType == CONTENT_TYPE_TEXT )
        {
            this.msg = this.rawContent = (String) content;
            this.content = content;
        }
        else
        {
            // 多媒体内容
            this.content = content;
            // Media content must be a MediaContent, or the cast throws. rawContent is always
            // refreshed, even when msg is not.
            this.rawContent = ( (MediaContent) this.content ).toRawContent();
            // Only image, audio and video produce UBB; for any other media type msg is left
            // unchanged. Example: an audio url "a.amr" with duration 5 gives "[audio=a.amr,5/]".
            if ( updateMsg )
            {
                // 生成对应的UBB码
                if ( contentType == CONTENT_TYPE_IMAGE )
                    this.msg = "[img=" + ( (MediaContent) this.content ).url + "/]";
                    
                else if ( contentType == CONTENT_TYPE_AUDIO )
                    this.msg = "[audio=" + ( (MediaContent) this.content ).url + "," + ( (MediaContent) this.content ).duration + "/]";
                
                else if ( contentType == CONTENT_TYPE_VIDEO )
                	this.msg = "[video=" + ( (MediaContent) this.content ).url + "," + ( (MediaContent) this.content ).duration + "/]";
            }
        }
	}
	
	/**
	 * 用UBB码内容设置content对象<br/>
	 * @param msg
	 */
	public void setContentFromUbb(String msg)
	{
	    this.msg = msg;
	    
	    // All four parsers run on the same text; the if-chain below then picks the first match in
	    // the order image, audio, video, red packet.
	    String imageValue = Ubb.fromImageUbb(this.msg);
	    String audioValue = Ubb.fromAudioUbb(this.msg);
	    String videoValue = Ubb.fromVideoUbb(this.msg);
	    Map< String, String > redpackValue = Ubb.fromRedpackUbb(this.msg);
	    
	    if (!TextUtils.isEmpty(imageValue))
	        this.contentType = ChatMessage.CONTENT_TYPE_IMAGE;
	    else if (!TextUtils.isEmpty(audioValue))
	        this.contentType = ChatMessage.CONTENT_TYPE_AUDIO;
        else if ( !TextUtils.isEmpty( videoValue ) )
            this.contentType = ChatMessage.CONTENT_TYPE_VIDEO;
	    else if ( redpackValue.size() == 0 )
	        this.contentType = ChatMessage.CONTENT_TYPE_TEXT;
	    else
	        this.contentType = ChatMessage.CONTENT_TYPE_REDPACK;
	    
	    // Text and red packets keep the UBB string itself as both content and rawContent.
	    if (this.contentType == ChatMessage.CONTENT_TYPE_TEXT
	            || this.contentType == ChatMessage.CONTENT_TYPE_REDPACK)
	    {
	        this.rawContent = this.msg;
	        this.content = this.msg;
	    }
	    else
	    {
	        MediaContent mc = new MediaContent();
	        this.content = mc;
	        
	        switch(contentType)
	        {
	            case ChatMessage.CONTENT_TYPE_IMAGE:
	                mc.url = imageValue;
	                break;
	            case ChatMessage.CONTENT_TYPE_AUDIO:
	            {
	                // The value is expected to be "url,duration". For "x.amr,12" the url becomes
	                // "x.amr" and the duration 12. With any other number of parts, url stays null
	                // and duration stays 0. A non-numeric duration makes Integer.valueOf throw.
	                String[] audios = audioValue.split( "," );
	                if ( audios.length == 2 )
	                {
	                    mc.url = audios[0];
	                    mc.duration = Integer.valueOf( audios[1] );
	                }
	                break;
	            }
	            case ChatMessage.CONTENT_TYPE_VIDEO:
	            {
	                String[] videos = videoValue.split( "," );
	                if ( videos.length == 2 )
	                {
	                    mc.url = videos[0];
	                    mc.duration = Integer.valueOf( videos[1] );
	                }
	                break;
	            }
	        }
	        
	        // rawContent is built even when the media value could not be split, so it then holds
	        // the default fields.
	        this.rawContent = mc.toRawContent();
	    }
	}
	
	/**
	 * contentType must be set before this is called: the same string becomes a MediaContent only
	 * for the media types.
	 */
	public void setRawContent( String content ) // 多媒体对象时，传入JSON字符串
	{
		this.rawContent = content;
		this.content = content;
		// An empty string, or a text or red-packet type, keeps content as the plain string.
		if (!TextUtils.isEmpty(this.rawContent) && contentType != ChatMessage.CONTENT_TYPE_TEXT
		        && this.contentType != ChatMessage.CONTENT_TYPE_REDPACK)
		{
		    try
		    {
    		    // content is replaced before parsing, so malformed JSON leaves an empty
    		    // MediaContent rather than the string.
    		    MediaContent mc = new MediaContent();
    		    this.content = mc;
                JSONObject json = new JSONObject( this.rawContent );
                JsonMappingManager.fillModel( mc, json );
		    }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
		}
	}
	
	@SuppressWarnings( "unused" )
	private void onAfterFillDbModel( Cursor cursor )
	{
		// Rebuilds the content object from the stored string, because content itself is not
		// persisted.
		setRawContent( rawContent );
	}
	
	/** 媒体消息体 */
	public static class MediaContent implements IJsonModel, Serializable
	{
		/**
		 * The aliases make the JSON keys "uri" and "length", matching what toRawContent writes.
		 */
		@JsonAlias( "uri" )
		public String url;			//网络地址
        @JsonAlias( "length" )
		public int duration;		//时长
		
		public String filePath;		//本地文件路径
		

		/**
		 * @breif 获取媒体对象的JSON串<br/>
		 */
		public String toRawContent()
		{
			// The key names written here must stay equal to the JSON aliases above, or
			// setRawContent cannot read them back.
			JSONObject json = new JSONObject();
			JSONObjectExtensions.putOpt( json, "uri", url );
			JSONObjectExtensions.putOpt( json, "length", duration );
			JSONObjectExtensions.putOpt( json, "filePath", filePath );
			return json.toString();
		}
		
        /**
         * @breif 是否已存在本地缓存
         */
		public boolean hasLocalCache()
        {
			// True only when a path is set and the file exists on disk now.
			return ( !TextUtils.isEmpty( filePath ) && new File(filePath).exists() );
        }
	}
    
}
