/*
 * A ChatMessage that also records the jid of its discussion group.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.im.model.ChatMessage;

public class DiscussGroupChatMessage extends ChatMessage {
	public String discussGroupJid;
}
