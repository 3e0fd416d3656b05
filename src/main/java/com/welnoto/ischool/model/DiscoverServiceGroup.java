/*
 * Wraps one group of discover services; the list is read from the JSON key "list", and each item
 * is parsed as a DiscoverServiceNew.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class DiscoverServiceGroup implements IJsonModel {

	@JsonAlias(value = {"list"})
	@JsonList(itemType = DiscoverServiceNew.class)
	public List<DiscoverServiceNew> services;
}
