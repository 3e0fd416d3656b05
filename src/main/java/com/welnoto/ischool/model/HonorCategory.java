/*
 * A tree of honor categories in which each node holds its subcategories as a list of the same
 * type.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class HonorCategory implements IJsonModel, Serializable {

	public int id;
	public String name;

	@JsonList(itemType = HonorCategory.class)
	public List<HonorCategory> subCategory;

	/**
	 * Returns the name alone, which is null when unset.
	 */
	@Override
	public String toString() {
		return name;
	}
}
