/*
 * A class lookup result mapped from snake_case JSON keys; teacherName is read from "user_name".
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

public class FindClassResult implements IJsonModel {

	@JsonAlias(value = { "school_name" })
	public String schoolName;

	@JsonAlias(value = { "class_name" })
	public String className;

	@JsonAlias(value = { "user_name" })
	public String teacherName;
}
