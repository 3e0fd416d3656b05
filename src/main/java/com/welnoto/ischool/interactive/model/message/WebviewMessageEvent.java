/*
 * Event for a web window, carrying its title and url plus a pause flag, built from a
 * MESSAGE_WEBVIEW message.
 */
package com.welnoto.ischool.interactive.model.message;

public class WebviewMessageEvent extends MessageEvent {
    public boolean pause;
    //窗口标题
    public String title;
    //窗口链接
    public String url;

    public WebviewMessageEvent(long module_filter, long sender, long position, boolean pause, String title, String url) {
        super(MessageEventPoster.MESSAGE_WEBVIEW, module_filter, sender, position);
        this.pause = pause;
        this.title = title;
        this.url = url;
    }
}
