/*
 * One answer to a question: the author (aliased from author), the user replied to, the content,
 * the agree count and the users who agreed, an agree flag, the creation time and a short reference
 * to the parent question. toString prints all of these.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class QuestionAnswer implements IJsonModel, Serializable {

    public long id;

    @JsonAlias("author")
    public UserBase sender;

    public UserBase replyto;

    public String content;

    public int agreeCount;

    /**
     * The alias matches the field name; JsonList gives User as the element type because erasure
     * drops it from the List type.
     */
    @JsonAlias("agreeUsers")
    @JsonList(itemType = User.class)
    public List<User> agreeUsers;

    public boolean isAgree;

    @JsonAlias("createTs")
    public long time;

    public QuestionInfo questionInfo;

    /**
     * Holds only the id and title of the question this answer belongs to.
     */
    public static class QuestionInfo implements IJsonModel, Serializable {

        public long id;

        public String title;

    }

    /**
     * Nested users, the agree list and the question info print through their own toString; a null
     * field prints as null.
     */
    @Override
    public String toString() {
        return "QuestionAnswer{" +
                "id=" + id +
                ", sender=" + sender +
                ", replyto=" + replyto +
                ", content='" + content + '\'' +
                ", agreeCount=" + agreeCount +
                ", agreeUsers=" + agreeUsers +
                ", isAgree=" + isAgree +
                ", time=" + time +
                ", questionInfo=" + questionInfo +
                '}';
    }
}
