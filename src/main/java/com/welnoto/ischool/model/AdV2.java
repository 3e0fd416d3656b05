/*
 * JSON model carrying one image URL and its expiry timestamp.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class AdV2 implements IJsonModel {
    public String imgUrl;
    public long expireTs;
}
