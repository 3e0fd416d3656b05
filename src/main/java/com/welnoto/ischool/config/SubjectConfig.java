/*
 * Builds localized subject labels once, when the class is first initialized. Each SEND_ constant
 * formats the homework_icon string resource with one course name, and SUBJECTS lists the fourteen
 * course names in resource order. Because these are static finals computed through ResourceHelper,
 * resources must be readable by that point, and a later language change does not update them. The
 * numbering of course_1 to course_6 matches the SUB_ codes in TopicTypeConfig.
 */
package com.welnoto.ischool.config;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;

import java.util.Locale;

/**
 * homework_icon serves as the format pattern and each course name is its argument. Locale.CHINA
 * fixes the formatting locale regardless of the device setting.
 */
public final class SubjectConfig {

	/** 数学 */
	public static final String SEND_MATH = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_1)));
	/** 语文 */
	public static final String SEND_CHINESE = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_2)));
	/** 英语 */
	public static final String SEND_ENGLISH = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_3)));
	/** 历史 */
	public static final String SEND_HISTORY = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_4)));
	/** 地理 */
	public static final String SEND_GEOGRAPHY = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_5)));
	/** 政治 */
	public static final String SEND_POLITICS = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_6)));
	/** 体育 */
	public static final String SEND_SPORTS = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_7)));
	/** 品德 */
	public static final String SEND_MORAL = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_8)));
	/** 音乐 */
	public static final String SEND_MUSIC = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_9)));
	/** 美术 */
	public static final String SEND_ART = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_10)));
	/** 信息技术 */
	public static final String SEND_IT = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_11)));
	/** 物理 */
	public static final String SEND_PHYSICAL = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_12)));
	/** 化学 */
	public static final String SEND_CHEMISTRY = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_13)));
	/** 生物 */
	public static final String SEND_BIOLOGY = String.format(Locale.CHINA, (ResourceHelper.getString(R.string.homework_icon)), (ResourceHelper.getString(R.string.course_14)));

	/**
	 * SUBJECTS[i] holds course_(i+1); for example, SUBJECTS[0] is course_1, the name used by
	 * SEND_MATH. A SUB_ code c from TopicTypeConfig, for c from 1 to 6, therefore maps to
	 * SUBJECTS[c - 1].
	 */
	public final static String[] SUBJECTS = { (ResourceHelper.getString(R.string.course_1)),
			(ResourceHelper.getString(R.string.course_2)), (ResourceHelper.getString(R.string.course_3)),
			(ResourceHelper.getString(R.string.course_4)), (ResourceHelper.getString(R.string.course_5)),
			(ResourceHelper.getString(R.string.course_6)), (ResourceHelper.getString(R.string.course_7)),
			(ResourceHelper.getString(R.string.course_8)), (ResourceHelper.getString(R.string.course_9)),
			(ResourceHelper.getString(R.string.course_10)), (ResourceHelper.getString(R.string.course_11)),
			(ResourceHelper.getString(R.string.course_12)), (ResourceHelper.getString(R.string.course_13)),
			(ResourceHelper.getString(R.string.course_14)) };

}
