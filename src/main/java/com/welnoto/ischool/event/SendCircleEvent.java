/*
 * Event object carrying one int tag that tells subscribers which kind of post succeeded.
 */
package com.welnoto.ischool.event;

/**
 * 发送班级动态或家长说事成功后的事件
 */

public class SendCircleEvent {
    //0：发布班级动态成功，1：发布家长说事成功
    private int circleTag;

    public SendCircleEvent(int circleTag) {
        this.circleTag = circleTag;
    }

    public int getCircleTag() {
        return circleTag;
    }

    public void setCircleTag(int circleTag) {
        this.circleTag = circleTag;
    }
}
