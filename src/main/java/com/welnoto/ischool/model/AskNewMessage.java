/*
 * JSON and Serializable model of one new-message notice, with its reply user, participants and
 * counts; type and subType together say what kind it is.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class AskNewMessage implements IJsonModel, Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 2612372088547360319L;

    /**
     * Subtype values repeat across types, so subType has meaning only together with type. subType
     * 2 is COMMENTED when type is ASK_TYPE_VOTE (1) but ANSWERED when type is ASK_TYPE_QUESTION
     * (2).
     */
    public static final int ASK_TYPE_VOTE = 1;
    public static final int ASK_TYPE_VOTE_SUBTYPE_JOIN_VOTE = 1;
    public static final int ASK_TYPE_VOTE_SUBTYPE_COMMENTED = 2;
    public static final int ASK_TYPE_VOTE_SUBTYPE_BE_REPLY = 3;
    public static final int ASK_TYPE_QUESTION = 2;
    public static final int ASK_TYPE_QUESTION_SUBTYPE_ANSWERED = 2;
    public static final int ASK_TYPE_QUESTION_BE_REPLY = 3;
    public static final int ASK_TYPE_QUESTION_SUPPORTED = 4;
    public static final int ASK_TYPE_DAILY = 3;
    public static final int ASK_TYPE_DAILY_SUBTYPE_NEW_ARTICLE = 0;

    public long id;
    @JsonAlias("createTs")
    public long time;
    public int type;
    public int subType;
    public String title;
    public String content;
    public String url;
    public long subId;
    public int agreeCount;
    public UserBase replyUser;
    public int participantUserCount;
    public int totalParticipantUserCount;
    @JsonList(itemType = UserBase.class)
    public List<UserBase> participantUserList;
    //默认为false
    public boolean hasSupport = false;
}
