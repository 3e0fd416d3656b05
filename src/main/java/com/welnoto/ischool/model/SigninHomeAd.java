/*
 * Holds an ad entry with an id, an image URL and a target URI, from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class SigninHomeAd implements IJsonModel {
    public int id;
    public String imgUrl;
    public String targetUri;
}
