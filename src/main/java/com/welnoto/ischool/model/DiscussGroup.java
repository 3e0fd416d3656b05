/*
 * A discussion group read from JSON and stored in the database. It keeps its members three ways:
 * membersId as user ids, members as User objects, and membersRaw as a sorted, comma-joined id
 * string saved in the "members" column. The JSON hook fills membersId and membersRaw from member
 * jids. setMembers rebuilds all three from User objects.
 */
package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.db.DbAlias;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.util.JidHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class DiscussGroup implements IJsonModel, IDbModel {

	@JsonAlias(value = { "groupJID" })
	public String jid;

	@JsonAlias(value = { "groupName" })
	public String name;

	/**
	 * Persisted form of the member ids; for example, ids 7, 3, 7 become "3,7".
	 */
	@DbAlias(value = "members")
	@JsonIgnore
	private String membersRaw;

	@DbIgnore
	@JsonIgnore
	private List<Long> membersId;

	@DbIgnore
	@JsonIgnore
	private List<User> members;

	@JsonIgnore
	public long ownerUserId;

	@JsonIgnore
	public String icon;

	@DbIgnore
	@JsonIgnore
	public RecentContact lastContactRecord;

	/**
	 * Always replaces membersId with a new list, which is empty when "members" is absent;
	 * membersRaw then keeps its previous value. Repeated ids are dropped before sorting.
	 */
	private void onAfterFillJsonModel(JSONObject jo) {
		JSONArray ja = jo.optJSONArray("members");
		membersId = new LinkedList<Long>();
		if (ja != null) {
			long memberId;
			for (int i = 0; i < ja.length(); i++) {
				memberId = JidHelper.getUserIdByJid(ja.optJSONObject(i).optString("jid"));
				if (!membersId.contains(memberId)) {
					membersId.add(memberId);
				}
			}
			Collections.sort(membersId);
			membersRaw = TextUtils.join(",", membersId);
		}
	}

	public List<User> getMembers() {
		return members;
	}

	public List<Long> getMembersId() {
		return membersId;
	}

	public String getMembersRaw() {
		return membersRaw;
	}

	/**
	 * 设置成员
	 * 
	 * @param value
	 */
	public void setMembers(List<User> value) {
		members = value;
		// Cleared first, so a null value leaves no raw string, while membersId keeps its old list.
		membersRaw = null;
		if (members != null) {
			// 设置原生成员序列串
			LinkedList<Long> rawMembers = new LinkedList<Long>();
			for (User m : members) {
				if (!rawMembers.contains(m.uid)) {
					rawMembers.add(m.uid);
				}
			}
			Collections.sort(rawMembers);
			membersRaw = TextUtils.join(",", rawMembers);
			// 设置成员ID列表
			membersId = new ArrayList<Long>(members.size());
			for (int i = 0; i < members.size(); i++) {
				membersId.add(members.get(i).uid);
			}
		}
	}

}
