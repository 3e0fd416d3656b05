package com.welnoto.ischool.event;

/**
 * 通知刷新成绩事件
 */
public class SendScoreEvent {

}
