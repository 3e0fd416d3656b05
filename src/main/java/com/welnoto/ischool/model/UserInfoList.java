/*
 * A list of UserInfoModel entries. Here uid is a String, unlike the long uid in UserBase.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class UserInfoList implements IJsonModel, Serializable {

    public static class UserInfoModel implements IJsonModel, Serializable{
        public String uid;
        public String name;
        public String avatar;
        public String class_name;
    }

    @JsonList(itemType = UserInfoModel.class)
    public List<UserInfoModel> list;
}
