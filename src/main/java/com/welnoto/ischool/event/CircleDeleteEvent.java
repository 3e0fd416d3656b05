package com.welnoto.ischool.event;

/**
 * 更新动态列表数据事件,删除动态内容后，需要更新列表使其不显示
 */
public class CircleDeleteEvent {


}
