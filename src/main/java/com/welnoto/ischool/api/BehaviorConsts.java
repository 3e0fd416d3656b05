/*
 * Holds string codes that name client pages and sharing events. Nothing here is computed, so the
 * values matter only for exact comparison wherever they are sent or matched.
 */
package com.welnoto.ischool.api;

public class BehaviorConsts {


    /* 客户端页面信息 */
    public static final String CLIENT_CIRCLE_PAGE = "a0010100";
    public static final String CLIENT_MESSAGE_PAGE = "a0010200";
    public static final String CLIENT_DISCOVER_PAGE = "a0010300";
    public static final String CLIENT_MY_PAGE = "a0010400";
    public static final String CLIENT_ADD_PAGE = "a0010500";

    /*包含服务信息的页面*/
    public static final String CLIENT_GROUPON_PAGE ="a0010700";

    public static final String SHARE_TO_CLASS ="a0010800";//分享到班级
    public static final String SHARE_TO_MM_FRIEND ="a0010802";//分享到微信朋友
    public static final String SHARE_TO_MM_CIRCLE="a0010801";//分享到微信朋友圈

    /**
     * Each success code differs from its share code, and the two groups are not numbered in the
     * same order, so pair them by name rather than by value.
     */
    public static final String SHARE_TO_CLASS_SUCCESS ="a0010805";//分享到班级成功
    public static final String SHARE_TO_MM_FRIEND_SUCCESS ="a0010804";//分享到微信朋友成功
    public static final String SHARE_TO_MM_CIRCLE_SUCCESS="a0010803";//分享到微信朋友圈成功

    public static final String SIGNIN_MOOD_TEMP = "a0010900";//签到时的本地心情文字
}
