/*
 * Holds one score comment template, its id and its text, parsed from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 成绩评语模版的模型类
 */
public class ScoreCommentTemplate implements IJsonModel {
    public int id;        //成绩评语模版ID
    public String content; //成绩评语模版内容
}
