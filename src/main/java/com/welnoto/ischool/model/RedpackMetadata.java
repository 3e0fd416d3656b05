/*
 * Holds the recipient uid, scene info and an int scene code, with a check for whether any of them
 * is unset.
 */
package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class RedpackMetadata implements IJsonModel , Serializable {

    public String toUid;
    public String sceneInfo;
    public int scene;

    /**
     * Returns true if toUid or sceneInfo is null or empty, or scene is 0. For example, toUid "5",
     * sceneInfo "x" and scene 0 give true.
     */
    public boolean isEmpty(){
        return TextUtils.isEmpty(toUid)||
                TextUtils.isEmpty(sceneInfo)||
                scene==0;
    }

}
