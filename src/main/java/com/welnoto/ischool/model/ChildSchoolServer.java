/*
 * Plain holder for three server address strings taken from JSON; Serializable along with its
 * String fields.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class ChildSchoolServer implements IJsonModel, Serializable {

	/**
	 * wocloud服务器
	 */
	public String extip;
	/**
	 * wocloud服务器
	 */
	public String intip;
	/**
	 * 学校服务器
	 */
	public String srv;
}
