package com.vivo.push;
public class PushClient {
    public static PushClient getInstance(android.content.Context c) { return new PushClient(); }
    public void turnOnPush(IPushActionListener l) {}
}
