/*
 * Subject choices for topics, read from the "list" key. Each TopicSubject pairs a display title
 * with an int value.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 话题科目选择列表
 */
public class TopicSubjectList implements IJsonModel, Serializable {
    @JsonAlias("list")
    @JsonList(itemType = TopicSubject.class)
    public List<TopicSubject> topicSubjects;
    public static class TopicSubject implements IJsonModel,Serializable{
        public String title;
        public int value;

        /**
         * Gives a debug string; for example, title Math and value 1 print as
         * TopicSubject{title='Math', value=1}.
         */
        @Override
        public String toString() {
            return "TopicSubject{" +
                    "title='" + title + '\'' +
                    ", value=" + value +
                    '}';
        }
    }


}
