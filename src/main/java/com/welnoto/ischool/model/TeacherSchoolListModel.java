/*
 * Holds a list of SchoolInfo entries. Each entry adds a grade-and-class label and a group id to
 * the fields it inherits from SelectBean.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class TeacherSchoolListModel implements IJsonModel,Serializable{

    @JsonList(itemType = SchoolInfo.class)
	public List<SchoolInfo> list;

	public static class SchoolInfo extends SelectBean implements IJsonModel,Serializable {
		public String className;//年级班级
		public long groupId;
	}
}
