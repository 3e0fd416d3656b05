/*
 * Holds one page of courses together with the total page count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class MicroCourseList implements IJsonModel {

	public long totalPageCount;

	/**
	 * JsonList names MicroCourse as the element type, because erasure removes the list's generic
	 * type at runtime.
	 */
	@JsonAlias("list")
	@JsonList(itemType = MicroCourse.class)
	public List<MicroCourse> courses;
}
