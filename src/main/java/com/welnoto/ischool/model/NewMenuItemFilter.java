/*
 * Holds the three option lists (grades, subjects and categories) used as filters, each entry a
 * numeric value with a display name.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class NewMenuItemFilter implements Serializable, IJsonModel {

    @JsonList(itemType = NewMenuItemType.class)
    public List<NewMenuItemType> grades;

    @JsonList(itemType = NewMenuItemType.class)
    public List<NewMenuItemType> subjects;

    @JsonList(itemType = NewMenuItemType.class)
    public List<NewMenuItemType> categories;

    /**
     * A single entry type is shared by all three lists: an int value and the name shown for it.
     */
    public static class NewMenuItemType implements Serializable, IJsonModel {

        public int value;

        public String name;
    }
}
