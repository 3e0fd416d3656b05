/*
 * Models a question with its sender, the most-liked hot answer, counters, topmost, follow and
 * forward flags, and creation time. Attachments are not filled directly: the field is excluded,
 * and the custom-fill hook reads the attachs array and keeps only each element's url string.
 * toString prints every field, including the nested objects through their own toString.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 问题模型
@JsonCustomFill
public class Question implements IJsonModel, Serializable {

    public long id;

    public UserBase sender;

    public String title;

    public HotAnswer hotAnswer;

    public boolean isTopmost;

    public int answerCount;

    public int followCount;

    public int forwardCount;

    public boolean isFollowed;

    public boolean isForward;

    /**
     * The creation timestamp comes from the createTs alias.
     */
    @JsonAlias("createTs")
    public long time;

    /**
     * This stays null when the JSON has no attachs array, so callers need to handle null as well
     * as an empty list.
     */
    @JsonIgnore
    public List<String> attachs;

    /**
     * The answer shown with the question: its id, the author, the user replied to, the content and
     * the agree count.
     */
    public static class HotAnswer implements IJsonModel, Serializable {

        public long id;

        public UserBase author;

        public UserBase replyto;

        public String content;

        public int agreeCount;
    }

    /**
     * The list is presized to the array length and keeps array order. For example,
     * [{url:a},{url:b}] gives [a, b].
     */
    private void onAfterFillJsonModel(JSONObject jsonObject) {
        JSONArray attachsJson = jsonObject.optJSONArray("attachs");
        // Returning early leaves attachs null instead of an empty list.
        if (attachsJson == null) return;
        attachs = new ArrayList<>(attachsJson.length());
        for (int i = 0; i < attachsJson.length(); i++) {
            attachs.add(attachsJson.optJSONObject(i).optString("url"));
        }
    }

    @Override
    public String toString() {
        return "Question{" +
                "id=" + id +
                ", sender=" + sender +
                ", title='" + title + '\'' +
                ", hotAnswer=" + hotAnswer +
                ", isTopmost=" + isTopmost +
                ", answerCount=" + answerCount +
                ", followCount=" + followCount +
                ", forwardCount=" + forwardCount +
                ", isFollowed=" + isFollowed +
                ", isForward=" + isForward +
                ", time=" + time +
                ", attachs=" + attachs +
                '}';
    }
}
