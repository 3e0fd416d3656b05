/*
 * Database row model for one entry in a recent-contacts list: the contact's identity and kind,
 * plus a summary of the latest message and the unread count.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbRowId;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.JsonIgnore;

public class RecentContact implements IDbModel
{
    /**
     * contactType takes one of these three codes.
     */
    public static final int CONTACT_TYPE_USER = 0;
    public static final int CONTACT_TYPE_SERVICE = 1;
    public static final int CONTACT_TYPE_DISSCUSS_GROUP = 2;

    /**
     * Row key for the database, and excluded from JSON.
     */
    @DbRowId
    @JsonIgnore
    public long id;
    public String contactId;
    public String contactName;
    public int contactType;
    public String icon;
    public long lastMsgId;
    public long lastMsgSid;
    public String lastMessage;
    public long lastContactedTime;
    public int newMessageCount;
}
