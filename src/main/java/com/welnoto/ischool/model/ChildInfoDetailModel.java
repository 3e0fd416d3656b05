/*
 * Child detail holding user id, avatar, name and a list of SchoolModel entries filled from the
 * JSON key school.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class ChildInfoDetailModel implements IJsonModel, Serializable {

    public long userId;

    public String avatar;

    public String username;

    @JsonList(itemType = SchoolModel.class)
    @JsonAlias(value="school")
    public List<SchoolModel> school;

}
