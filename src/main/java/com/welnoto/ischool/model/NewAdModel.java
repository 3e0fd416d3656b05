/*
 * Serializable data for one advertisement with its text, image, link, an order value, a new flag
 * and an offline time.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class NewAdModel implements IJsonModel, Serializable {
    public long id;
    public String title;
    public String content;
    public long offlineTime;
    public boolean isNew;
    public int order;
    public String image;
    public String url;
}
