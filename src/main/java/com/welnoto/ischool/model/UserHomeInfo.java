/*
 * A user's home page data: the User, praise count, level name, chat permission, VIP flags and
 * levels, and navigation entries read from "navigations".
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class UserHomeInfo implements IJsonModel, Serializable {
    /**
     * 用户信息
     */
    public User userInfo;

    /**
     * 所获赞数
     */
    public int praiseCount;

    /**
     * 用户等级名称
     */
    public String levelName;

    /**
     * 用户能不能聊天
     */
    public boolean canChat;

    public boolean isVip;

    public boolean isVipp;

    public int vipLevel;

    public int vippLevel;

    /**
     * 个人页统计信息
     */
    @JsonAlias("navigations")
    @JsonList(itemType = Navigation.class)
    public List<Navigation> navigationList;

    /**
     * A statistics entry: a count, a category name, and a uri string for switching views.
     */
    public static class Navigation implements IJsonModel {
        /**
         * 数量
         */
        public int count;

        /**
         * 类别名称
         */
        public String name;

        /**
         * 视图切换地址
         */
        public String uri;
    }
}
