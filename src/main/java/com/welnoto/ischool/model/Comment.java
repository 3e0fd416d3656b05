/*
 * Comment that is both parsed from JSON and stored in the database under cid. The commenting and
 * replied-to users are rebuilt as User objects from flat JSON keys after filling. The setters keep
 * the user ids and the User objects in step.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

@DbDataPrimaryKey(value = "cid")
@JsonCustomFill
public class Comment implements IJsonModel, IDbModel, Serializable {

	@JsonAlias(value = "id")
	public long cid;

	/**
	 * 评论内容
	 */
	@JsonAlias(value = "comment")
	public String content;

	@JsonAlias(value = "timestamp")
	public long createTime;

	/**
	 * 回复评论的用户
	 */
	@JsonAlias(value = "uid")
	public long userId;


	/**
	 * 回复@的用户id 如果有！则有值
	 */
	@JsonAlias(value = "replyto")
	public long replyToUid;


	/**
	 * vip等级
	 */
	@JsonAlias(value = "user_vipLevel")
	private int userVipLevel;

	/**
	 *  投票Vip等级
	 */
	@JsonAlias(value = "user_vippLevel")
	private int userVippLevel;


	/**
	 * vip是否过期
	 */
	@JsonAlias(value = "user_isVip")
	private boolean userIsVip;

	/**
	 *  投票Vip是否过期
	 */
	@JsonAlias(value = "user_isVipp")
	private boolean userIsVipp;



	/**
	 * 被回复者vip 等级
	 */
	@JsonAlias(value = "replyto_vipLevel")
	private int replytoVipLevel;

	/**
	 *  被回复者投票 vip等级
	 */
	@JsonAlias(value = "replyto_vippLevel")
	private int replytoVippLevel;

	/**
	 * 被回复者vip是否过期
	 */
	@JsonAlias(value = "replyto_isVip")
	private boolean replytoIsVip;

	/**
	 *  被投票回复者的vip是否过期
	 */
	@JsonAlias(value = "replyto_isVipp")
	private boolean replytoIsVipp;


	public long topicId;

	/**
	 * 评论用户
	 */
	@DbIgnore
	@JsonIgnore
	private User mUser;
	/**
	 * 回复用户
	 */
	@DbIgnore
	@JsonIgnore
	private User mReplyToUser;

	public User getUser() {
		return mUser;
	}

	public void setUser(User mUser) {
		this.mUser = mUser;
		// Keeps userId equal to the user's uid, and null clears it to 0; setReplyToUser does the
		// same for replyToUid.
		this.userId = (mUser != null) ? mUser.uid : 0;
	}

	public User getReplyToUser() {
		return mReplyToUser;
	}

	public void setReplyToUser(User mReplyToUser) {
		this.mReplyToUser = mReplyToUser;
		this.replyToUid = (mReplyToUser != null) ? mReplyToUser.uid : 0;
	}

	public Comment() {
		// Sets createTime to the current epoch milliseconds, so a comment built locally carries a
		// time before any JSON timestamp is applied.
		this.createTime = new Date().getTime();
	}


	/**
	 * Builds mUser from userId and the username and avatar keys, copying only the vipp level among
	 * the vip fields. The reply user is built only when replyToUid is above 0, gets no avatar, and
	 * otherwise stays as it was.
	 */
	@SuppressWarnings("unused")
	private void onAfterFillJsonModel(JSONObject jo) {
		// 生成评论用户
		mUser = new User();
		mUser.uid = this.userId;
		mUser.userName = jo.optString("username");
		mUser.icon = jo.optString("avatar");
		mUser.vippLevel = this.userVippLevel;
		// 生成回复用户
		if (this.replyToUid > 0) {
			mReplyToUser = new User();
			mReplyToUser.uid = this.replyToUid;
			mReplyToUser.userName = jo.optString("replyto_username");
			mReplyToUser.vippLevel = this.replytoVippLevel;
		}
	}
}
