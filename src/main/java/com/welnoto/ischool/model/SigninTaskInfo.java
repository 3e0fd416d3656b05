/*
 * Holds one sign-in task: its time span, name, image, award text, day condition and receive flags,
 * from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class SigninTaskInfo implements IJsonModel {
    public int id;
    public long startDate;
    public long endDate;
    public String name;
    public boolean canReceive;
    public boolean isReceived;
    public String imgUrl;
    public String awardText;
    public int conditionDay;
}
