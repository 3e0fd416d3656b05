/*
 * Represents one service chat message that bundles a list of sub-messages, filled either from
 * server JSON or from a database row. From JSON, messageList is mapped from the list key, and the
 * custom fill copies that array as text into messagesRaw, which the database keeps under the
 * messages column. From the database, messageList is not stored, so it is rebuilt by parsing
 * messagesRaw. In both paths createTime becomes the first sub-message's time, replacing the
 * construction time.
 */
package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.db.DbAlias;
import com.welnoto.ischool.db.DbCustomFill;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.DbRowId;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

@DbCustomFill
@JsonCustomFill
public class ServiceChatMessage extends ImMessage {
    @DbRowId
    @JsonIgnore
    public long id;
    @JsonIgnore
    public long toUserId;
    @JsonIgnore
    public int state = 1;
    /**
     * Raw JSON array text of the sub-messages; it is the only form of them kept in the database.
     */
    @DbAlias("messages")
    @JsonIgnore
    public String messagesRaw;
    @DbIgnore
    @JsonAlias("list")
    @JsonList(itemType = Message.class)
    public List<Message> messageList;

    @DbIgnore
    @JsonIgnore
    public User toUser;
    @JsonIgnore
    public boolean isReaded;
    /**
     * The message's id: its key in the server's list.
     */
    @JsonIgnore
    public String mid;

    /**
     * Defaults createTime to the current time in milliseconds until a non-empty message list
     * replaces it.
     */
    public ServiceChatMessage(){
        this.createTime = (new Date()).getTime();
    }

    /**
     * Sets the sender from uid and builds a User with username and avatar only for a positive uid;
     * otherwise fromUser stays as it was.
     */
    private void onAfterFillJsonModel(JSONObject jsonModel) {
        this.fromUserId = jsonModel.optLong("uid");
        if (this.fromUserId > 0) {
            fromUser = new User();
            ((User) fromUser).uid = fromUserId;
            fromUser.userName = jsonModel.optString("username");
            fromUser.icon = jsonModel.optString("avatar");
        }

        if (messageList != null && messageList.size() > 0) {
            // Saves the same list array that filled messageList, so the database column holds the
            // sub-messages.
            messagesRaw = jsonModel.optJSONArray("list").toString();
            this.createTime = messageList.get(0).createTime;
        }
    }

    /**
     * Rebuilds messageList from the stored text; a parse failure is printed and leaves the list as
     * it was.
     */
    private void onAfterFillDbModel(Cursor dbModel) {
        if (!TextUtils.isEmpty(messagesRaw)) {
            try {
                fillModel(this, new JSONArray(messagesRaw));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends rather than replaces: each message in jsonArray is added after any already in
     * messageList, while messagesRaw is overwritten with this array alone.
     */
    public static ServiceChatMessage fillModel(ServiceChatMessage model, JSONArray jsonArray) {
        if (model.messageList == null) {
            model.messageList = new LinkedList<Message>();
        }

        model.messagesRaw = jsonArray.toString();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonModel = jsonArray.optJSONObject(i);
            Message message = new Message();
            JsonMappingManager.fillModel(message, jsonModel);
            model.messageList.add(message);
        }

        if (model.messageList.size() > 0) {
            model.createTime = model.messageList.get(0).createTime;
        }
        return model;
    }

    /**
     * One sub-message. The JSON keys content, link, linkname, ts and detaillist fill the renamed
     * fields below, and isShareCircle is never filled from JSON.
     */
    public static class Message implements IJsonModel, Serializable {
        public static final int PUB_MSG_TYPE_BANNER = 1;
        public static final int PUB_MSG_TYPE_TEXT = 2;
        public static final int PUB_MSG_TYPE_NOTIFY = 3;

        public long id;
        public String mid;
        public int type;
        public boolean canForward;

        public String title;
        @JsonAlias("content")
        public String summary;
        @JsonAlias("link")
        public String url;
        @JsonAlias("linkname")
        public String urlName;
        public String image;
        @JsonAlias("ts")
        public long createTime;

        @JsonList(itemType = DetailMap.class)
        @JsonAlias("detaillist")
        public List<DetailMap> detailList;
        @JsonIgnore
        public boolean isShareCircle;
    }

    public static class DetailMap implements IJsonModel, Serializable {
        public String key;
        public String val;
    }
}
