/*
 * A newer topic model filled from JSON. topicType comes from the "topictype" key. The attachment
 * field is marked @JsonIgnore and is instead built by onAfterFillJsonModel from the "attaches"
 * array.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题实体类
 */
@JsonCustomFill
public class TopicV2 implements IJsonModel,Serializable {

    public static final int TOPIC_TYPE_ALL  = 0;
    public static final int TOPIC_TYPE_HOMEWORK = 1;
    public static final int TOPIC_TYPE_NOTIFICATION  = 2;
    public static final int TOPIC_TYPE_VOTE  = 3;


    public static final int TOPIC_TYPE_Signin_MOOD = 12;
    public boolean isIPraised;//我是否赞过

    public long id;
    public User author;

    public String subjectTitle;
    public String content;
    public long createTs;
    public boolean editable;
    public int commentCount;
    public int praiseCount;

    /**
     * 话题类型
     * 0-全部
     * 1-作业、2-通知通告、3-投票、12-签到心情
     */
    @JsonAlias("topictype")
    public int topicType;

    //科目
    public int subject;

    public int recommend;


    public String honorIconUrl;//头衔Icon

    @JsonIgnore
    private AttachV2 attach;//单数据

    /**
     * Only a non-empty "attaches" array sets attach; a missing or empty one leaves it null. The
     * key differs from the "attachs" key that Topic reads.
     */
    private void onAfterFillJsonModel(JSONObject model){
        JSONArray attachArr = model.optJSONArray("attaches");
        if (attachArr != null && attachArr.length() > 0) {
            attach = AttachV2.parseForJsonArray(attachArr);
        }
    }


    public AttachV2 getAttach() {
        return attach;
    }

    /**
     * Replaces only the object; unlike Topic, no text form is kept beside it.
     */
    public void setAttach(AttachV2 attach) {
        this.attach = attach;
    }
}
