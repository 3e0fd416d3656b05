/*
 * Plain JSON and Serializable holder for two string fields, cc and iv.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class AESInfo implements IJsonModel, Serializable {
    public String cc;
    public String iv;
}
