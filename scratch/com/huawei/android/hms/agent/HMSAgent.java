package com.huawei.android.hms.agent;
public class HMSAgent {
    public static void connect(android.app.Activity a, com.huawei.android.hms.agent.common.handler.ConnectHandler h) {}
    public static class Push { public static void getToken(com.huawei.android.hms.agent.push.handler.GetTokenHandler h) {} }
}
