/*
 * Counts of a user's activities and topics, each paired with the user's rank for that count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class UserActivityInfo implements IJsonModel {
    /**
     * 活动数量
     */
    public int activityCount;
    /**
     * 活动数量排名
     */
    public int activityCountRank;
  /**
     * 话题数量
     */
    public int topicCount;
    /**
     * 话题数量排名
     */
    public int topicCountRank;
}
