/*
 * A User extended with login-session data: flags, upgrade and deploy info, domain, channel and a
 * redirect value. Every field except password is kept out of the database, and password alone is
 * not read from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonIgnore;

public class LoginUser extends User {

	private static final long serialVersionUID = 5729562816826302799L;

	@DbIgnore
	public String suid;

	/**
	 * Not parsed from JSON, so only code sets it, yet it is still stored in the database.
	 */
	@JsonIgnore
	public String password;

	/** 需要修改密码 */
	@DbIgnore
	public boolean needChangePassword;

	/** 是否新用户 */
	@DbIgnore
	public boolean isNewUser;

	/** 是否开启团购按钮显示 */
	@DbIgnore
	public boolean isGrouponDisplay;

	@DbIgnore
	public UpgradeInfo update;

	@DbIgnore
	public int userTaskState;

	@DbIgnore
	public String domain;

	@DbIgnore
	public int channelType;
	
	@DbIgnore
	public DeployInfo deploy;

	@DbIgnore
	@JsonAlias(value = { "redirect_login_token" })
	public String redirectSUID;
	
	/**
	 * Masks the password as *** when it is set and prints null otherwise; deploy and redirectSUID
	 * are not printed.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("LoginUser{");
		sb.append("suid='").append(suid).append('\'');
		sb.append(", password='").append(password == null ? null : "***").append('\'');
		sb.append(", needChangePassword=").append(needChangePassword);
		sb.append(", isNewUser=").append(isNewUser);
		sb.append(", isGrouponDisplay=").append(isGrouponDisplay);
		sb.append(", update=").append(update);
		sb.append(", userTaskState=").append(userTaskState);
		sb.append(", domain='").append(domain).append('\'');
		sb.append(", channelType=").append(channelType);
		sb.append('}');
		return sb.toString();
	}
}
