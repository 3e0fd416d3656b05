/*
 * Event for a peer-to-peer message, carrying sender and receiver ids, a raw payload string and
 * msgtype. The values of msgtype are named by TYPE_UPDATE_PEER_UUID (1) and TYPE_RECEIVE_MSG (2).
 */
package com.welnoto.ischool.interactive.model.message;

public class P2PMessageEvent extends MessageEvent {
    public static final int TYPE_UPDATE_PEER_UUID = 1;
    public static final int TYPE_RECEIVE_MSG = 2;

    public String from;
    public String to;
    //消息类型 1：更新对端uuid;2:接收消息
    public int msgtype;
    //消息内容
    public String payload;

    /**
     * payload comes before msgtype in this parameter list.
     */
    public P2PMessageEvent(long module_filter, long sender, long position, String from, String to, String payload, int msgtype) {
        super(MessageEventPoster.MESSAGE_P2P, module_filter, sender, position);

        this.from = from;
        this.to = to;
        this.payload = payload;
        this.msgtype = msgtype;
    }
}
