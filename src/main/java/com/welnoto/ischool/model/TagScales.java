package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/***
 * 评价等级
 */
public class TagScales implements IJsonModel {
	/**
	 * 评价等级id
	 */
	public int id;
	/**
	 * 绩点基数
	 */
	public int percentage;
}
