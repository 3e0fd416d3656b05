/*
 * Topic comment with sender, reply target, text and timestamp. Its attachments are parsed
 * separately, from the attaches array, into an AttachV2.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题评论的实体类
 */
@JsonCustomFill
public class CommentV2 implements IJsonModel, IDbModel, Serializable {
    public long id;
    public UserBase sender;
    public UserBase replyto;
    public String content;
    public long createTs;

    @JsonIgnore
    private AttachV2 attach;

    public void setAttach(AttachV2 attach) {
        this.attach = attach;
    }

    public AttachV2 getAttach() {
        return attach;
    }

    /**
     * attach stays as it was, null for a fresh object, when attaches is missing or empty;
     * otherwise every group in it is parsed.
     */
    @SuppressWarnings("unused")
    private void onAfterFillJsonModel(JSONObject jo) {
        JSONArray jArray = jo.optJSONArray("attaches");
        if (jArray != null && jArray.length() > 0) {
            attach = AttachV2.parseForJsonArray(jArray);
        }
    }
}
