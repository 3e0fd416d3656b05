/*
 * A serializable pair holding a token string and an sso string.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class SSOModel implements Serializable, IJsonModel {

    public String token;

    public String sso;
}
