/*
 * Holds a school's profile (id, name, banner, sign, avatar) plus its navigation entries. It
 * implements IDbModel as well as the JSON and Serializable interfaces.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class School implements IJsonModel, Serializable, IDbModel {
    public long id;
    public String name;
    public String banner;
    public String sign;
    public String avatar;

    /**
     * The navigation alias supplies the list, and JsonList gives its element type, which erasure
     * hides.
     */
    @JsonList(itemType = Navigation.class)
    @JsonAlias("navigation")
    public List<Navigation> navigations;

    /**
     * A navigation entry with a name, an avatar and a uri.
     */
    public static class Navigation implements IJsonModel, Serializable {
        public String name;
        public String avatar;
        public String uri;

    }
}
