/*
 * JSON model for a list of ActionItem entries, each with id, mtext, atime and image.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class ActionModel implements IJsonModel, Serializable {

    /**
     * itemType names the class to build for each array element, because List's element type is
     * erased at runtime.
     */
    @JsonList(itemType = ActionItem.class)
    public List<ActionItem> list;

    public static class ActionItem implements IJsonModel, Serializable {
        public long id;
        public String mtext;
        public String atime;
        public String image;
    }

}
