/*
 * Holds questions with a total record count and an answer agree count, where QuestionList has a
 * page count instead.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class QuestionOtherList implements IJsonModel {

	public int totalRecordCount;

	public int answerAgreeCount;

	@JsonAlias("list")
	@JsonList(itemType = Question.class)
	public List<Question> questions;

}
