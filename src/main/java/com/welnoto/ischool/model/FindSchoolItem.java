/*
 * One school from a search; its id is read from the JSON key "id" into schoolId.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

public class FindSchoolItem implements IJsonModel {

	@JsonAlias(value = { "id" })
	public long schoolId;
	public String name;
}
