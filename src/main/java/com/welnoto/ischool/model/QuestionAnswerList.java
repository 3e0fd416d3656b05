/*
 * Holds one page of answers together with the total page count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class QuestionAnswerList implements IJsonModel {

    public long totalPageCount;

    @JsonAlias("list")
    @JsonList(itemType = QuestionAnswer.class)
    public List<QuestionAnswer> answers;

    /**
     * The answers print through the list's toString, which calls QuestionAnswer.toString on each
     * element; a null list prints as null.
     */
    @Override
    public String toString() {
        return "QuestionAnswerList{" +
                "totalCount=" + totalPageCount +
                ", answers=" + answers +
                '}';
    }
}
