package com.welnoto.ischool.im;
public class NettyPushService {
    public static void start(android.content.Context c) {}
    public static void send(android.content.Context c, Object m) {}
}
