/*
 * Discover ad stored in the database keyed by aid, which is read from the JSON key id. Its type is
 * matched against the two AD_TYPE constants.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonIgnore;

@DbDataPrimaryKey("aid")
public class DiscoverAd implements IJsonModel, IDbModel {

    /**
     * 图片和文字混搭
     */
    public static final int AD_TYPE_MIX = 1;
    /**
     * 只有图片
     */
    public static final int AD_TYPE_IMAGE = 2;

    @JsonAlias(value = "id")
    public long aid;

    /**
     * 1图文信息 2图片信息
     */
    public int type;

    public String title;

    public String subTitle;

    public String uri;

    public String image;

    /**
     * Marked JsonIgnore, so it stays 0 after parsing until code assigns it.
     */
    @JsonIgnore
    public int adNum;
}
