/*
 * Holds a semester's name and end date as strings from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 学期信息的模型类
 */
public class SemesterInfo implements IJsonModel {
    public String endDate;  //结束查询的日期
    public String name;     //学期名称
}
