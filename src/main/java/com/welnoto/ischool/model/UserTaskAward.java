/*
 * A task reward: honor name, type code, and reward value as text.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class UserTaskAward implements IJsonModel{

    public String honorName;//荣誉名称
    public int type;//类型
    public String award;//奖励数值
}
