/*
 * Event for an interactive activity, created from a MESSAGE_INTERACTIVE message. It copies the id,
 * pause flag, style code, JSON string and window mode as given, without parsing data.
 */
package com.welnoto.ischool.interactive.model.message;

public class InteractiveMessageEvent extends MessageEvent {
    //互动ID
    public String id;
    //是否暂停
    public boolean pause;
    //互动类型
    public int style;
    //互动json数据
    public String data;
    //窗口模式
    public String dst;

    public InteractiveMessageEvent(long module_filter, long sender, long position, String id, boolean pause, int style, String data, String dst) {
        super(MessageEventPoster.MESSAGE_INTERACTIVE, module_filter, sender, position);
        this.id = id;
        this.pause = pause;
        this.style = style;
        this.data = data;
        this.dst = dst;
    }
}
