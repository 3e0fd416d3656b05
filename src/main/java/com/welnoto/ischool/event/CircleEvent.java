package com.welnoto.ischool.event;

/**
 * 更新动态列表数据事件,发布动态内容成功后更新列表数据
 */
public class CircleEvent {
}
