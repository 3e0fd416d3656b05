/*
 * A serializable pair of a data string and a ClassListModel.ClassModel.
 */
package com.welnoto.ischool.model;

import java.io.Serializable;

public class GroupsModel implements Serializable {
    public String data;
    public ClassListModel.ClassModel classModel;
}
