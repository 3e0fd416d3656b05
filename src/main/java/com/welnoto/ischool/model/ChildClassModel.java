/*
 * A child's class, mapping JSON classId to groupid and className to fullName.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

import java.io.Serializable;

public class ChildClassModel implements IJsonModel, Serializable {

    @JsonAlias("classId")
    public long groupid;

    @JsonAlias("className")
    public String fullName;
}
