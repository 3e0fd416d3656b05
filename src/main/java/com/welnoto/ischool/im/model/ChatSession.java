/*
 * Per-conversation record keyed by sessionid, holding the conversation type, its unread count and
 * its latest message id. The type values 1 to 3 are the same numbers as IMPack's TARGET_UMSG,
 * TARGET_GMSG and TARGET_PMSG.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

@DbDataPrimaryKey( "sessionid" )
public class ChatSession implements IJsonModel, IDbModel, Serializable
{
    public static final int TYPE_UMSG = 1; // 1 - 用户聊天
    public static final int TYPE_GMSG = 2; // 2 - 群聊
    public static final int TYPE_PMSG = 3; // 3 - 公共帐号
    
    public long   sessionid;       // 会话编号
    public int    type;            // 会话类型
    /**
     * Count of unread messages in this session; the class itself applies no bounds.
     */
    public int    unread_number;   // 未读数量
    public long   last_message_id; // 最新消息编号
}
