/*
 * Child profile extending UserBase. Its classes, honour flag and identity fields are read by hand
 * from JSON in one callback.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class ChildInfo extends UserBase implements Serializable{

	private static final long serialVersionUID = -3480692397535497295L;
	
	public Boolean hasNewHonour=false;
	 
	private Group group;
	
	@JsonList(itemType=Group.class)
	public List<Group> ownClasses;
	
	public long uid;
	public String username;
	
	public String avatar;

	/**
	 * Overwrites uid, username, hasNewHonour and avatar from jo; a missing hasNewHonour becomes
	 * false. It then replaces ownClasses with a new list built from the ownClasses array, taking
	 * gid from each entry's groupid key and fullName from fullName. A missing array yields an
	 * empty list, not null.
	 */
	@SuppressWarnings("unused")
	private void onAfterFillJsonModel(JSONObject jo) {
		
		JSONArray ownclass = jo.optJSONArray("ownClasses");

		uid  = jo.optLong("uid");
		username  = jo.optString("username");
		hasNewHonour  = jo.optBoolean("hasNewHonour");
		avatar  = jo.optString("avatar");

		ownClasses = new ArrayList<Group>(ownclass != null ? ownclass.length() : 0);
		if (ownclass != null) {
			for (int j = 0; j < ownclass.length(); j++) {
				JSONObject object = ownclass.optJSONObject(j);
				Group group = new Group();
				group.fullName = object.optString("fullName");
				group.gid = object.optLong("groupid");
				ownClasses.add(group);
			}
		}
	}
}
