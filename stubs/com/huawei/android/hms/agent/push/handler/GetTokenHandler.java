package com.huawei.android.hms.agent.push.handler;

/** Stand-in for the Huawei HMS agent's token request callback: 0 is asked (the token comes to the receiver). */
public interface GetTokenHandler {
    void onResult(int rtnCode);
}
