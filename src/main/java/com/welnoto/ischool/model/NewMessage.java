/*
 * Data for one notification about a topic: type, content, group and topic ids and title, sender
 * details, the related comment or image, and a timestamp. The three string constants are the type
 * codes to compare type against.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

public class NewMessage implements IJsonModel {
	public static final String TYPE_LIKE = "tlike";
	public static final String TYPE_COMMENT = "tcomment";
	public static final String TYPE_RECOMMEND = "trecommend";

	public long mid;
	public String type;
	public String content;
	public long groupId;
	public long topicId;
	@JsonAlias("topic_title")
	public String topicTitle;
	/**
	 * Several fields carry aliases whose key names differ from the field names, such as sender for
	 * senderId and ts for timestamp.
	 */
	@JsonAlias("sender")
	public long senderId;
	@JsonAlias("sender_name")
	public String senderName;
	@JsonAlias("sender_avatar")
	public String senderIcon;
	@JsonAlias("comment")
	public String commentContent;
	@JsonAlias("image")
	public String imageUrl;
	@JsonAlias("ts")
	public long timestamp;
}
