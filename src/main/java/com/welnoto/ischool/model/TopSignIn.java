/*
 * A sign-in ranking entry: a child's base info with current and total counts.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 荣耀-签到排行榜
 */
public class TopSignIn implements IJsonModel {
    public UserBase childInfo;
    public int nowCount;
    public int totalCount;
}
