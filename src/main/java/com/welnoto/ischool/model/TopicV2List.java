/*
 * One page of TopicV2 entries read from the "list" key, plus the total record count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 新版，话题列表#新版
 */
public class TopicV2List implements IJsonModel,Serializable {

    @JsonAlias("list")
    @JsonList(itemType = TopicV2.class)
    public List<TopicV2> topics;
    public int totalRecordCount;//总记录数

}
