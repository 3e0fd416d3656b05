/*
 * Data for one child: name, avatar, uid, a new-honour flag and the list of the child's classes.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class NewChildInfo implements IJsonModel {
    public String username;
    public String avatar;
    public long uid;
    public boolean hasNewHonour;
    /**
     * JsonList supplies ChildClassModel as the element type, which erasure hides.
     */
    @JsonList(itemType = ChildClassModel.class)
    public List<ChildClassModel> ouwClasses;
}
