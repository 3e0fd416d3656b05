/*
 * Holds one group of score comment templates, by id and name, from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 成绩评语模版分组的模型类
 */
public class ScoreGroup implements IJsonModel {
    public long id;         //成绩评语模版分组ID
    public String name;     //成绩评语模版分组名称
}
