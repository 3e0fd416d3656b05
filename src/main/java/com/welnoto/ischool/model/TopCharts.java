/*
 * A leaderboard: TopUser entries plus the current user's own agree count. Each entry pairs base
 * user info, read from the "userInfo" key, with that user's agree count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 排行榜
 */
public class TopCharts implements IJsonModel {
    @JsonList(itemType = TopUser.class)
    public List<TopUser> topUserList;
    public int myAgreeCount;

    public static class TopUser implements IJsonModel,Serializable {
        @JsonAlias("userInfo")
        public UserBase userInfoBase;
        public int agreeCount;
    }
}
