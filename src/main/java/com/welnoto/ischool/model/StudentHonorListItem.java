/*
 * Holds one honor entry for a student: its ids, name, icon, giver, timestamp and receive flags.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonIgnore;

public class StudentHonorListItem implements IJsonModel {
    public long honorId;
    public long categoryId;
    public long topicId;
    public String name;
    public String icon;
    public UserBase fromUser;
    public long ts;

    public boolean canReceive;
    public boolean isReceived;

    /**
     * Never filled from JSON.
     */
    @JsonIgnore
    public boolean showBar;
}
