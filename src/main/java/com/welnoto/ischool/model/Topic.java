/*
 * A topic filled from JSON and also read from a database Cursor, keyed by tid. author, authorId
 * and attach are marked @JsonIgnore and are set by onAfterFillJsonModel. The author comes from
 * either flat author_* keys or a nested author object, and the attachment from an attach object or
 * an attachs array. The attachment lives twice: as an Attach object and as its JSON text in
 * attachRaw. setAttach and both fill methods keep the two in step, so a topic read from a Cursor
 * gets its attach back.
 */
package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.db.DbCustomFill;
import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.Serializable;
import java.util.List;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题实体类
 */
@DbCustomFill
@DbDataPrimaryKey("tid")
@JsonCustomFill
public class Topic implements IJsonModel, IDbModel, Serializable {

    public static final int TOPIC_TYPE_NOTIFY = 1;
    public static final int TOPIC_TYPE_HOMEWORK = 2;
    public static final int TOPIC_TYPE_LIFE = 4;
    public static final int TOPIC_TYPE_ACTIVITY = 8;
    public static final int TOPIC_TYPE_FORWORD = 7;
    //这里是投票类型
    public static final int TOPIC_TYPE_VOTE = 50;
    public static final int TOPIC_TYPE_COURSE = 51;

    /**
     * CIRCLE and ALL share the value 9, so a topicType of 9 matches both in comparisons.
     */
    public static final int TOPIC_TYPE_CIRCLE = 9;
    public static final int TOPIC_TYPE_ALL = 9;

    /**
     * These are codes for topicSubType. MATH and BEHAVE share the value 1, so a subtype of 1
     * matches both.
     */
    public static final int TOPIC_SUBTYPE_SHARE = 0;
    public static final int TOPIC_SUBTYPE_MATH = 1;
    public static final int TOPIC_SUBTYPE_CHINESE = 2;
    public static final int TOPIC_SUBTYPE_ENGLISH = 3;
    public static final int TOPIC_SUBTYPE_BEHAVE = 1;

    public boolean canComment;
    @JsonAlias("num_praise")
    public int praiseCount;
    @JsonAlias("num_comment")
    public int commentCount;
    public String content;
    @DbIgnore
    @JsonList(itemType = Comment.class)
    public List<Comment> comments;
    public boolean editable;
    @JsonAlias("ts")
    public long createTime;

    @JsonAlias("author_isVipp")
    public boolean authorIsVipp;

    @JsonAlias("author_vippLevel")
    public int authorVippLevel;

    @JsonAlias("author_isVip")
    public boolean authorIsVip;


    @JsonAlias("author_vipLevel")
    public int authorVipLevel;

    public String honorIconUrl;

    @JsonAlias("am_i_like")
    public boolean isMyLike;

    @JsonAlias("topicid")
    public long tid;

    public boolean recommended;

    /**
     * 分享到多个班级
     */
    public boolean recommendToGroups;
    public boolean recommendToHomepage;
    public boolean recommendToUpGroup;

    /**
     * 话题类型 50 投票
     */
    public int topicType;
    public int showStyle;

    @JsonAlias("subject")
    public int topicSubType;

    @DbIgnore
    @JsonList(itemType = Praise.class)
    public List<Praise> praises;

    /**
     * onAfterFillJsonModel always replaces this with a new User. onAfterFillDbModel does not
     * rebuild it; authorId carries the author's id instead.
     */
    @DbIgnore
    @JsonIgnore
    public User author;
    @JsonIgnore
    public long groupId;
    @JsonIgnore
    public long authorId;
    @JsonIgnore
    private String attachRaw;
    @DbIgnore
    @JsonIgnore
    private Attach attach;

    public Attach getAttach() {
        return attach;
    }

    /**
     * Also refreshes attachRaw so the two forms stay in step. The argument must not be null, since
     * its JSON string is taken at once.
     */
    public void setAttach(Attach attach) {
        this.attach = attach;
        attachRaw = attach.toJsonString();
    }

    public boolean award;
    public String title;

    /**
     * A positive author_uid selects the flat keys. For example, author_uid 42 gives author.uid 42,
     * with the name and avatar taken from author_username and author_avatar. A value of 0 or a
     * missing key falls back to the nested author object; if that is absent too, author stays an
     * empty User.
     */
    private void onAfterFillJsonModel(JSONObject modelJson) {
        author = new User();
        authorId = modelJson.optLong("author_uid");
        if (authorId > 0) {
            author.uid = authorId;
            author.userName = modelJson.optString("author_username");
            author.icon = modelJson.optString("author_avatar");
        } else {
            JSONObject userObj = modelJson.optJSONObject("author");
            if (userObj != null) {
                JsonMappingManager.fillModel(author, userObj);
            }
        }

        // A single attach object wins. The attachs array is read only when that object is absent,
        // and an empty array leaves attach unset.
        JSONObject attachObj = modelJson.optJSONObject("attach");
        if (attachObj != null) {
            attach = new Attach();
            JsonMappingManager.fillModel(attach, attachObj);
        } else {
            JSONArray attachArr = modelJson.optJSONArray("attachs");
            if (attachArr != null && attachArr.length() > 0) {
                attach = Attach.parseForJsonArray(attachArr);
            }
        }
        if (attach != null) {
            attachRaw = attach.toJsonString();
        }
    }

    /**
     * An empty or null attachRaw leaves attach as it was.
     */
    private void onAfterFillDbModel(Cursor record) {
        if (!TextUtils.isEmpty(attachRaw)) {
            attach = new Attach();
            JsonMappingManager.fillModel(attach, attachRaw);
        }
    }
}
