/*
 * Upgrade info from JSON: version, download URL, title and text. upgradeLevel is derived from two
 * boolean keys.
 */
package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonCustomFill;

import java.io.Serializable;

import org.json.JSONObject;

@JsonCustomFill
public class UpgradeInfo implements Serializable, IJsonModel {

    public static final int UPGRADE_LEVEL_NORMAL = 0;
    public static final int UPGRADE_LEVEL_RECOMMEND = 1;
    public static final int UPGRADE_LEVEL_FORCE = 2;
    public int upgradeLevel;
    public String version;
    public String url;
    public String title;
    public String content;
    public boolean isLastVer;

    /**
     * True whenever a url is present. A null or empty url means no upgrade, whatever upgradeLevel
     * says.
     */
    public boolean hasUpgrade(){
        return !TextUtils.isEmpty(url);
    }

    /**
     * force outranks recommend: both true gives 2, and recommend alone gives 1. Absent keys read
     * as false, which gives 0.
     */
    private void onAfterFillJsonModel(JSONObject modelJson) {
        Boolean recommend = modelJson.optBoolean("recommend");
        Boolean force = modelJson.optBoolean("force");
        if (force) {
            upgradeLevel = UPGRADE_LEVEL_FORCE;
        } else if (recommend) {
            upgradeLevel = UPGRADE_LEVEL_RECOMMEND;
        } else {
            upgradeLevel = UPGRADE_LEVEL_NORMAL;
        }
    }
}
