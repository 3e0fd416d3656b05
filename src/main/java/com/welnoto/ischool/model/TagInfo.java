/*
 * An evaluation item with an id, a grade-point base, a name and a description, plus a separate
 * impressId.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/***
 * 评价项
 */
public class TagInfo implements IJsonModel {
	/**
	 * 标签id
	 */
	public long id;
	/**
	 * 绩点基数
	 */
	public int percentage;
	/**
	 * 名称
	 */
	public String name;
	/**
	 * 标签描述
	 */
	public String desc;
	
	public long impressId;
}
