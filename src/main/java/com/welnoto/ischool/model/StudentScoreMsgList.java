/*
 * One page of score reports: StudentScoreMsg entries read from the "list" key, plus the total
 * record count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class StudentScoreMsgList implements IJsonModel {
    /**
     * 成绩单列表
     */
    @JsonAlias("list")
    @JsonList(itemType = StudentScoreMsg.class)
    public List<StudentScoreMsg> studentScoreMsgs;

    /**
     * 总数量
     */
    public int totalRecordCount;
}
