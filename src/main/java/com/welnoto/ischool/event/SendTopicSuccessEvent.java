/*
 * Event carrying one int that CircleFragment passes straight to its ViewPager as the page position
 * to show.
 */
package com.welnoto.ischool.event;

/**
 * 发送主题活动成功的消息
 * CircleType：对应的列表页
 */
public class SendTopicSuccessEvent {

    private int circleType;

    public SendTopicSuccessEvent(int circleType) {
        this.circleType = circleType;
    }

    public void setCircleType(int circleType) {
        this.circleType = circleType;
    }

    /**
     * 要切换到的列表页位置
     */

    public int getCircleType() {
        return circleType;
    }
}
