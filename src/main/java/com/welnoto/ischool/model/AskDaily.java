/*
 * JSON model of one daily entry; the keys createTs and posterUrl fill ts and url.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

public class AskDaily implements IJsonModel {
    public long id;
    @JsonAlias("createTs")
    public long ts;
    public String uri;
    @JsonAlias("posterUrl")
    public String url;
    public String title;
    public String summary;
}
