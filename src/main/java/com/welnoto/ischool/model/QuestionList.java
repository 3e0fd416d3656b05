/*
 * Holds one page of questions together with the total page count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class QuestionList implements IJsonModel {

	public long totalPageCount;

	@JsonAlias("list")
	@JsonList(itemType = Question.class)
	public List<Question> questions;

	/**
	 * Each question prints through Question.toString by way of the list's own toString.
	 */
	@Override
	public String toString() {
		return "QuestionList{" +
				"totalCount=" + totalPageCount +
				", questions=" + questions +
				'}';
	}
}
