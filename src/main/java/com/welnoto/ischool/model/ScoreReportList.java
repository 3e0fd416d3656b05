/*
 * One page of score reports from JSON: the total record count and the reports read from the list
 * key.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 学业成单列表的模型类
 */
public class ScoreReportList implements IJsonModel {
    public int totalRecordCount;    //总共记录的数量
    //成绩单列表
    @JsonAlias("list")
    @JsonList(itemType = ScoreReport.class)
    public List<ScoreReport> scoreReports;
}
