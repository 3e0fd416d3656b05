/*
 * Keeps the received JSON as text in raw, after first removing its "errno" and "ts" keys from the
 * passed object itself.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonCustomFill;

import org.json.JSONObject;

@JsonCustomFill
public class UserProfile implements IJsonModel {
    public String raw;

    private void onAfterFillJsonModel(JSONObject json) {
        json.remove("errno");
        json.remove("ts");
        raw = json.toString();
    }
}
