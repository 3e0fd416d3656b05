/*
 * Ad entry read from JSON and kept in the local database, keyed on aid. The JSON key id fills aid,
 * order fills orderNo, and code sets type to AD_TYPE_LOGIN, AD_TYPE_DISCOVER or AD_TYPE_CLASS (1
 * to 3).
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonIgnore;

@DbDataPrimaryKey("aid")
public class Ad implements IJsonModel, IDbModel {
    public static final int AD_TYPE_LOGIN = 1;
    public static final int AD_TYPE_DISCOVER = 2;
    public static final int AD_TYPE_CLASS = 3;

    @JsonAlias("id")
    public long aid;
    public String title;
    public String url;
    public String image;
    @JsonAlias("order")
    public int orderNo;
    //不从JSON读取，使用本地自定义值。
    @JsonIgnore
    public int type;
}
