/*
 * A menu section from JSON whose items each carry a name, a uri and an icon URL.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class MeMenuGroup implements IJsonModel {

	@JsonList(itemType = MenuItem.class)
	public List<MenuItem> list;

	public static class MenuItem implements IJsonModel {
		public String name;
		public String uri;
		public String iconUrl;
	}

}
