/*
 * Holds a user's sign-in counters, a flag for today's sign-in and a rule page URL, all parsed from
 * JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class SigninInfo implements IJsonModel {
    public int totalSigninCount;
    public int monthSigninCount;
    public int monthContSigninCount;
    public boolean todaySignined;
    public int notSigninCount;
    public String ruleUrl;

    /**
     * Prints all six fields, for logging.
     */
    @Override
    public String toString() {
        return "SigninInfo{" +
                "totalSigninCount=" + totalSigninCount +
                ", monthSigninCount=" + monthSigninCount +
                ", monthContSigninCount=" + monthContSigninCount +
                ", todaySignined=" + todaySignined +
                ", notSigninCount=" + notSigninCount +
                ", ruleUrl='" + ruleUrl + '\'' +
                '}';
    }
}
