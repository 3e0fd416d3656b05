/*
 * Data for one red packet: int id, title, image, and the grab count and type, both kept as
 * strings.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class RedpackInfo implements IJsonModel {
    public int id;
    public String title;
    public String image;
    public String grabCount;
    public String type;
}
