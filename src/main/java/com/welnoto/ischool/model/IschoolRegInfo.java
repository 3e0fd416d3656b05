/*
 * A user registration record read from JSON that maps uid, name, sid, image and stuNum onto longer
 * field names. It can be written to an Android Parcel.
 */
package com.welnoto.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

public class IschoolRegInfo implements IJsonModel, Parcelable {
	/** 用户UID */
	@JsonAlias(value = { "uid" })
	public long userId;
	/** 用户姓名 */
	@JsonAlias(value = { "name" })
	public String userName;
	/** 用户身份 */
	public String role;
	/** 加入时间 */
	public long regTime;
	/** 學校ID */
	@JsonAlias(value = { "sid" })
	public long schoolId;
	/** 用户头像 */
	@JsonAlias(value = { "image" })
	public String userAvatar;
	/** 學號 */
	@JsonAlias(value = { "stuNum" })
	public String studNum;
	/** 工號 */
	public String cardNum;

	/**
	 * Writes the eight fields in declaration order, so any reader must read them back in the same
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(userId);
		dest.writeString(userName);
		dest.writeString(role);
		dest.writeLong(regTime);
		dest.writeLong(schoolId);
		dest.writeString(userAvatar);
		dest.writeString(studNum);
		dest.writeString(cardNum);
		
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

}
