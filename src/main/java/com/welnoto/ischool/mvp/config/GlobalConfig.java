/*
 * Constants shared across the app: preference keys, page sizes, circle type codes, face-entry
 * angle codes, topic keys, campus category names and codes, and attendance titles and type codes.
 * Codes are unique within a group but repeat across groups, so code should always compare against
 * the named constants and not against raw numbers.
 */
package com.welnoto.ischool.mvp.config;

/**
 * 全局配置类, 常用 key 等应该放进去
 */
public class GlobalConfig {

    /**
     * These keys are spelled as full class paths, which keeps them apart from short keys such as
     * IS_DAY_FIRST_LOGIN.
     */
    public static final String PREFERENCES_KEY = "com.welnoto.ischool.mvp.config.GlobalConfig.PREFERENCES_KEY";
    public static final String IS_FIRST_IN = "com.welnoto.ischool.mvp.config.GlobalConfig.IS_FIRST_IN";

    //默认page size
    public static final int PAGE_COUNT = 10;
    /**
     * Page size of 20 for pays lists. Other lists use PAGE_COUNT, which is 10.
     */
    public static final int PAGE_COUNT_PAYS = 20;

    //判断当日初次登录
    public static final String IS_DAY_FIRST_LOGIN = "IS_DAY_FIRST_LOGIN";

    //圈子显示圈子类型
    public static final int CIRCLE_TYPE_ALL = 0;       //全部
    public static final int CIRCLE_TYPE_HOMEWORK = 1;  //作业
    public static final int CIRCLE_TYPE_NOTICE = 2;    //通知
    public static final int CIRCLE_TYPE_SCORE = 4;     //成绩
    public static final int CIRCLE_TYPE_SIGNED = 12;   //签到

    //人脸录入角度
    public static final int BIND_CARD_ANGLE_LEFT = 1;  //左侧脸
    /**
     * The angle codes are not in capture order or any numeric order, so always refer to them by
     * name.
     */
    public static final int BIND_CARD_ANGLE_FACE = 13; //正脸
    public static final int BIND_CARD_ANGLE_RIGHT = 5; //右侧脸
    public static final int BIND_CARD_ANGLE_OTHER = 0; //其他角度
    public static final int BIND_CARD_ANGLE_FACE2 = 3; //第二次录入正脸

    //话题相关的key
    public static final String TOPIC_POS = "com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS";              //话题位置
    public static final String TOPIC_ID = "com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID";                //话题id
    public static final String TOPIC_TYPE = "com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE";            //话题类型
    public static final String TOPIC_TYPE_HONOR = "com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR";
    public static final String TOPIC_SHOW_INPUT = "com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT";

    //校园安全、精彩瞬间的分类
    public static final String ISCHOOL_SAFETY = "safety";        //校园安全
    /**
     * Each category has a string form and an int form. The _CH strings are the matching display
     * titles.
     */
    public static final int ISCHOOL_TYPE_INT_SAFETY = 1;         //校园安全
    public static final String ISCHOOL_MOMENT = "moment";         //精彩瞬间
    public static final int ISCHOOL_TYPE_INT_MOMENT = 2;         //精彩瞬间
    public static final String ISCHOOL_MOMENT_CH = "精彩瞬间";   //精彩瞬间
    public static final String ISCHOOL_SAFETY_CH = "校园安全";   //校园安全


    //考勤细节标题的常量
    public static final String ATTENDANCE_DETAIL_DORM = "宿舍考勤";     //宿舍考勤
    public static final String ATTENDANCE_DETAIL_SCHOOL = "校门考勤";    //校门考勤
    /**
     * PERSONAL and SCHOOL are both 1, and CLASS and DORM are both 2. A bare int cannot tell the
     * two groups apart, so the surrounding context must decide which group a value belongs to.
     */
    public static final int ATTENDANCE_DETAIL_TYPE_PERSONAL = 1;        //个人考勤
    public static final int ATTENDANCE_DETAIL_TYPE_CLASS = 2;           //班级考勤
    public static final int ATTENDANCE_DETAIL_TYPE_SCHOOL = 1;          //校门考勤
    public static final int ATTENDANCE_DETAIL_TYPE_DORM = 2;            //宿舍考勤

}
