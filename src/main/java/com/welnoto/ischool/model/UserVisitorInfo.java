/*
 * Visitor statistics: today's and overall visitor counts, each with its rank.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class UserVisitorInfo implements IJsonModel {
    /**
     * 今日访客量
     */
    public int todayVisitorCount;
    /**
     * 今日访客排名
     */
    public int todayVisitorRank;
  /**
     *总访客量
     */
    public int totalVisitorCount;
    /**
     * 总访客排名
     */
    public int totalVisitorRank;

}
