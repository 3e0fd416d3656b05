/*
 * Banner with title, image and link, parsed from JSON and stored in the database keyed by bid,
 * which is read from the JSON key id.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

@DbDataPrimaryKey("bid")
public class Banner implements IJsonModel, IDbModel {

    @JsonAlias(value = "id")
    public long bid;
    public String title;
    public String image;
    public String uri;
}
