/*
 * Per-student tally of praise and criticism counts, paired with the student's basic profile.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class ClassHonorItem implements IJsonModel {
	public UserBase student;

	/**
	 * 表示只有老师端显示 表扬的总次数
	 */
	public int praiseCount;

	/**
	 * 批评的总次数
	 */
	public int criticizeCount;

	public int ts;

}
