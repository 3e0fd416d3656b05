/*
 * A vote filled from JSON: sender, title, options with counts, social counters and attachment
 * URLs. Several aliases are shifted. forwardCount reads "followCount" and followCount reads
 * "follow2Count". isForwarded reads "isFollowed" and isFollowed reads "isFollowed2". A JSON key
 * and the field with the same name usually differ.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投票
 */
@JsonCustomFill
public class Vote implements IJsonModel, Serializable {

    /**
     * 投票id
     */
    public long id;
    /**
     * 发起者信息
     */
    public UserBase sender;
    /**
     * 投票标题
     */
    public String title;
    /**
     * 投票类型
     */
    public int type;
    /**
     * 创建时间
     */
    @JsonAlias("ts")
    public long createTime;
    /**
     * 选项
     */

    @JsonList(itemType = Option.class)
    public List<Option> options;
    /**
     * 转发数量
     */
    @JsonAlias("followCount")
    public int forwardCount;
    /**
     * 关注数量
     */
    @JsonAlias("follow2Count")
    public int followCount;

    public int commentCount;
    /**
     * 是否已转发
     */
    @JsonAlias("isFollowed")
    public boolean isForwarded;
    /**
     * 是否已关注
     */
    @JsonAlias("isFollowed2")
    public boolean isFollowed;
    /**
     * 答案
     */
    public String answer;
    /**
     * 是否置顶
     */
    public boolean isTopmost;

    /**
     * 参与总人数
     */
    public int participateCount;

    /**
     * Filled only by onAfterFillJsonModel; stays null when the attachs array is absent.
     */
    @JsonIgnore
    public List<String> attachs;

    /**
     * Keeps only each attachment's url, in array order. An entry without a url adds an empty
     * string, and an empty array gives an empty list rather than null.
     */
    private void onAfterFillJsonModel(JSONObject modelJson) {
        JSONArray attachArr = modelJson.optJSONArray("attachs");

        if (attachArr != null) {
            attachs = new ArrayList<>(attachArr.length());
            for (int i = 0; i < attachArr.length(); i++) {
                JSONObject attachObj = attachArr.optJSONObject(i);
                attachs.add(attachObj.optString("url"));
            }
        }
    }

    /**
     * One choice in a vote: its sequence id, its text, its number of participants, and whether it
     * is selected.
     */
    public static class Option implements IJsonModel, Serializable {
        /**
         * 序号
         */
        public int id;
        /**
         * 投票内容
         */
        public String name;
        /**
         * 参与人数
         */
        public int participateCount;
        /**
         * 是否被选中
         */
        public boolean isDeliver;
    }
}
