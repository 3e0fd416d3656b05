/*
 * Class identity with id, code and name, readable in logs through toString.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class ClassInfoModel implements IJsonModel, Serializable {

	public int classid; // 班级id
	public String classsid; // 班级code
	public String class_name; // 班级名称
	public int nj; // 年级
	public int bj; // 班级
	
	@Override
	public String toString() {
		// String fields are wrapped in single quotes, so a null name prints as 'null'.
		return "ClassInfoModel{" +
				"classid=" + classid +
				", classsid='" + classsid + '\'' +
				", class_name='" + class_name + '\'' +
				", nj=" + nj +
				", bj=" + bj +
				'}';
	}
}
