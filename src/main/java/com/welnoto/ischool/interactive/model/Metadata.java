/*
 * Plain JSON model with no behaviour of its own, made only of public fields. It holds source and
 * link strings, ids, size and timing integers, sharing settings, a nested red-packet object and
 * display flags.
 */
package com.welnoto.ischool.interactive.model;

import com.welnoto.ischool.model.RedpackMetadata;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

public class Metadata implements IJsonModel
{
    public String src;
    public String url;
    public long type;
    public int version;
    public long message_filter;
    public String uuid;
    public String self_uuid;
    public int probesize;
    public int buffer;
    public int duration;
    public String uname;
    public String peer_uuid;
    public String onExit;
    public String avatar;
    public String from;
    public String dst;
    public double videoHeightScale;
    public String wisid;
    public double rotateButtonY;
    public boolean visible;
    public String style;
    public String height;
    public int zindex;
    public boolean share_enable;
    public String share_title;
    public String share_content;
    public String share_image;
    public String share_url;
    /**
     * Mapped as a nested JSON object of type RedpackMetadata, not as a flat field.
     */
    public RedpackMetadata redpacket;
    public int share_circle_type;
    public boolean canChangeStyle;
    public boolean fixedTitle;
    public boolean timer_enable;
    public String title;
    /**
     * The JSON key is default, which is a Java keyword and cannot be a field name, so the alias
     * maps that key onto default_img.
     */
    @JsonAlias("default")
    public String default_img;
}
