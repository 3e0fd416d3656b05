/*
 * Serializable data for one course: its text fields, poster, lecturer and category names, a praise
 * flag and nested media details.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class MicroCourse implements IJsonModel, Serializable {

	public long id;

	public String title;

	public String introduction;

	public String poster;

	public String lecturerName;

	public String categoryName;

	public MediaInfo mediaInfo;

	public boolean isPraise;

	/**
	 * The nested media details also implement Serializable, which Java serialization of a course
	 * needs whenever this field is set.
	 */
	public static class MediaInfo implements IJsonModel, Serializable {
		public String url;

		public String thumbUrl;

		public int duration;
	}

}
