/*
 * Holds one sign-in mood entry, an id with its text, from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class SigninMood implements IJsonModel {
    public int id;
    public String content;
}
