/*
 * Holds message counts by kind, a login notice, and per-student count entries for honours and for
 * scores.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class NewMessageCount implements IJsonModel {

    public int count;

    public int asksCount;

    public int bbCourseCount;

    public LoginNotify loginNotify;

    @JsonList(itemType = StudInfoMsg.class)
    @JsonAlias("honorMsgs")
    public List<StudInfoMsg> honorMsgs;

    /**
     * The alias studScoreMsgs differs from the field name, whereas honorMsgs uses its own name.
     */
    @JsonList(itemType = StudInfoMsg.class)
    @JsonAlias("studScoreMsgs")
    public List<StudInfoMsg> scoreMsgs;

    /**
     * A per-student count entry keyed by uid, used by both lists.
     */
    public static class StudInfoMsg implements IJsonModel {

        public long uid;

        public int count;

    }
}
