/*
 * Adds a recipient id and user to ChatMessage; neither is read from JSON, and the user is not
 * stored in the database.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.net.json.JsonIgnore;

public class SingleChatMessage extends ChatMessage {
    @JsonIgnore
    public long toUserId;

    @DbIgnore
    @JsonIgnore
    public User toUser;

}
