/*
 * Serializable data for one QR code: raw data, image, an int expire value, the school name and a
 * uid string.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

import java.io.Serializable;

public class QRCode implements IJsonModel, Serializable {
    public String qrdata;
    public String image;
    public int expire;
    @JsonAlias("school_name")
    public String schoolName;
    public String uid;
}
