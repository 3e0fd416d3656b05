/*
 * A school card record: school id and name, card number, a recharge flag with start and end kept
 * as strings, and a class list.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class SchoolModel implements IJsonModel, Serializable {

    public long schoolId;//学校id

    public String schoolName;//学校名

    public String cardNum;// 卡号

    public boolean isRecharge;// 是否可充值

    public String rechargeStart;// 开始时间

    public String rechargeEnd;// 结束时间

    /**
     * The alias class is needed because class is a Java keyword and cannot name a field.
     */
    @JsonAlias("class")
    @JsonList(itemType = ChildClassModel.class)
    public List<ChildClassModel> classes;// 班级
}
