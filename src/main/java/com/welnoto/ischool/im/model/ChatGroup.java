/*
 * A chat group as read from JSON and stored in the user database, keyed by gid, with its member
 * list. Members are not stored in the group's own row: after a database fill they are loaded by
 * gid through UserDbService, and after a JSON fill each member is given the group's gid, because
 * the member JSON does not carry it. ChatGroupMember holds one member's nickname and permission
 * bits.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbCustomFill;
import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.DbRowId;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.Cursor;

import org.json.JSONObject;

/**
 * gid is the database key, so saving a group with a gid that is already stored addresses that same
 * row.
 */
@DbDataPrimaryKey( "gid" )
@DbCustomFill
@JsonCustomFill
public class ChatGroup implements IJsonModel, IDbModel, Serializable
{
	public long gid;
	public String name;
	public String image;
	public long setting;
	public static final long SETTING_DELETED = 0x010000;	// 被删除
	
	
	/**
	 * The version is read from JSON under the alias list "gver,version"; GroupChatMessage.gver
	 * carries a group version in each group message.
	 */
	@JsonAlias( "gver,version" )
	public int version;
	public int max_members; // 成员上限
	
	/**
	 * Filled from JSON as ChatGroupMember items but never written to the group's row;
	 * onAfterFillDbModel reloads it.
	 */
	@JsonList( itemType = ChatGroupMember.class ) // 群成员
    @DbIgnore
	public List< ChatGroupMember > members;
	
	/** 最近联系人对象 */
	@JsonIgnore
	@DbIgnore
	public RecentContact lastContactRecord;
	
	// 群内成员
	public static class ChatGroupMember implements IJsonModel, IDbModel, Serializable
	{
	    /**
	     * Not in the member JSON; onAfterFillJsonModel copies it from the owning group so that
	     * members can be looked up by gid.
	     */
	    @JsonIgnore
	    public long gid;             // 群标志
	    public long uid;            // 成员标志
		public String nickname;     // 成员昵称
		public long permission;     // 成员权限
		
		/**
		 * Row id from the database, set only for members that have been stored.
		 */
		@JsonIgnore
		@DbRowId
		public long id;				// 数据库主键
		
		/** 成员权限 */
		public final static long PERMISSION_DEFAULT = 855;	// 855加群权限
		/**
		 * The permission flags are bits, so a member's permission is tested with a bitwise AND
		 * against one flag; PERMISSION_IS_MBR is zero and sets no bit.
		 */
		public final static long PERMISSION_IS_MBR = 0x0000;		// 0x0000 ：群成员
		public final static long PERMISSION_MSG_RECV = 0x0001;		// 0x0001 ：接收新消息通知
		public final static long PERMISSION_MSG_SEND = 0x0002;		// 0x0002 ：发消息权限
		public final static long PERMISSION_MBR_ADD = 0x0004;		// 0x0004 ：加其它成员
		public final static long PERMISSION_MBR_DEL = 0x0008;		// 0x0008 ：删其它成员
		public final static long PERMISSION_MBR_QUIT = 0x0010;		// 0x0010 ： 成员自主退群
		public final static long PERMISSION_GRP_DEL = 0x0020;		// 0x0020 ：删除本群
		public final static long PERMISSION_NAME_SLF = 0x0040;		// 0x0040 ：修改自身成员名
		public final static long PERMISSION_NAME_OTR = 0x0080;		// 0x0080 ：修改它人成员名
		public final static long PERMISSION_GRP_NAME = 0x0100;		// 0x0100 ：修改群名称
		public final static long PERMISSION_GRP_LOGO = 0x0200;		// 0x0200 ：修改群图标
		public final static long PERMISSION_ADMIN = 0xFFFF;			// 0xFFFF ：群管理员
	}

    /**
     * After a JSON fill, gives every member the group's gid; a null member list is left as it is.
     */
    @SuppressWarnings( "unused" )
    private void onAfterFillJsonModel( JSONObject rawData )
    {
        if ( members != null )
        {
            for ( ChatGroupMember member : members )
            {
                member.gid = gid;
            }
        }
    }

    /**
     * After a database fill, replaces members with the rows stored for this gid. When no
     * current-user database is open, members keeps its previous value.
     */
    @SuppressWarnings( "unused" )
    private void onAfterFillDbModel( Cursor cursor )
    {
        UserDbService dbService = UserDbService.getCurrentUserInstance();
        if ( dbService != null )
        {
            members = dbService.getChatGroupMemberList( gid );
        }
    }
	
}
