/*
 * List of classes, each with a group id and a name, filled from the JSON key list.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class ClassListModel implements IJsonModel, Serializable {

    /**
     * itemType names the element class because the generic type is erased at run time.
     */
    @JsonList(itemType = ClassModel.class)
    @JsonAlias(value = "list")
    public List<ClassModel> classList;

    public static class ClassModel implements IJsonModel, Serializable {

        public long groupId;

        public String className;

    }
}
