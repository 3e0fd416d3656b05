/*
 * A group at city, area, school or class level, parsed from JSON and stored in the database keyed
 * by gid. After the fields are filled, the hook reads the classTeacher object and derives schoolid
 * from groupType. It reads gid, groupType and upstreamid, so those must be set before it runs.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONObject;

@DbDataPrimaryKey("gid")
@JsonCustomFill
public class Group implements IJsonModel, IDbModel,Serializable {

	public static final int GROUP_TYPE_CITY = 0;
	public static final int GROUP_TYPE_AREA = 1;
	public static final int GROUP_TYPE_SCHOOL = 2;
	public static final int GROUP_TYPE_CLASS = 3;

	public static final int MEMBER_TYPE_0 = 0;
	public static final int MEMBER_TYPE_1 = 1;
	public static final int MEMBER_TYPE_2 = 2;
	public static final int MEMBER_TYPE_4 = 4;
	public static final int MEMBER_TYPE_5 = 5;
	public static final int MEMBER_TYPE_7 = 7;

	@JsonAlias(value = { "groupid" })
	public long gid;

	@JsonAlias(value = { "alias,nickName" })
	public String nickName;

	@JsonAlias(value = { "cName" })
	public String fullName;

	public String school;

	public String banner;

	public String songName;

	public String songContent;

	public String songLyric;

	public String poemName;

	public String poemContent;

	public String vow;

	public String avatar;

	public int groupType;

	public int memberType;

	public int nianji;

	public int banji;

	public String gradeName;

	public long upstreamid;
	public String sign;
	@JsonAlias(value = { "applyid" })
	public String openCid;

	/**
	 * Derived rather than parsed: the group's own gid for a school group, upstreamid for a class
	 * group, and 0 otherwise.
	 */
	@JsonIgnore
	public long schoolid;

	/**
	 * 班主任uid
	 */
	@JsonIgnore
	public long teacherUid;

	@JsonIgnore
	public String teacherUserName;

	/**
	 * teacherUid and teacherUserName keep their earlier values when classTeacher is missing. When
	 * its keys are absent, optLong gives 0 and optString gives an empty string.
	 */
	private void onAfterFillJsonModel(JSONObject jo) {
		JSONObject teacherObject = jo.optJSONObject("classTeacher");

		if (teacherObject != null) {
			teacherUid = teacherObject.optLong("uid");
			teacherUserName = teacherObject.optString("username");
		}

		// Example: groupType 3 with upstreamid 42 gives schoolid 42, while groupType 0 or 1 gives
		// 0.
		if (groupType == GROUP_TYPE_SCHOOL) {
			schoolid = gid;
		} else if (groupType == GROUP_TYPE_CLASS) {
			schoolid = upstreamid;
		} else {
			schoolid = 0;
		}
	}

	/**
	 * Prints only the id and the two type codes.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Group{");
		sb.append("gid=").append(gid);
		sb.append(", groupType=").append(groupType);
		sb.append(", memberType=").append(memberType);
		sb.append('}');
		return sb.toString();
	}
}
