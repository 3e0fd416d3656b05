/*
 * Filter codes for score reports: no limit is 0 in every category, and the time codes equal
 * ScoreBasicReport's DATE_* values.
 */
package com.welnoto.ischool.model;

public class ScoreReportFilterType extends FilterCategory {

    //科目
    public static final int TYPE_COURSE_NO_LIMIT = 0;

    //时间
    public static final int TYPE_TIME_LATEST = 1;
    public static final int TYPE_TIME_OLDEST = 2;
    public static final int TYPE_TIME_MONTH = 3;
    public static final int TYPE_TIME_NO_LIMIT = 0;

    //类型
    public static final int TYPE_TEST_NO_LIMIT = 0;

}
