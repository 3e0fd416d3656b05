/*
 * Holds one score message: its sender, its creation time and its text, from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 成绩消息的模型类
 */
public class StudentScoreMsg implements IJsonModel {
    public UserBase sender; //发送者
    public long createTs;   //消息生成时间
    public String message;  //消息内容
}
