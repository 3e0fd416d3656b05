/*
 * Integer codes for subjects (SUB_) and topic types (TOPIC_). The two sets reuse the values 1 to
 * 5, so a bare number only has meaning within the set it came from.
 */
package com.welnoto.ischool.config;

/**
 * 科目与话题类型编号
 */
public final class TopicTypeConfig {

	public final static int SUB_MATH = 1;
	public final static int SUB_CHINESE = 2;
	public final static int SUB_ENGLISH = 3;
	public final static int SUB_HISTORY = 4;
	public final static int SUB_GEOGRAPHY = 5;
	public final static int SUB_POLITICS = 6;

	public final static int TOPIC_NOTICE = 1;
	public final static int TOPIC_HOMEWORK = 2;
	public final static int TOPIC_SCORE = 3;
	public final static int TOPIC_CIRCLE = 4;
	public final static int TOPIC_HONOR = 5;
	/**
	 * Topic codes are not contiguous: after 5 come 12 and 55.
	 */
	public final static int TOPIC_SIGNED = 12;
	public final static int TOPIC_SCHOOL_MANAGE = 55;
}
