/*
 * Holds the order number read from JSON, plus payInfo, which the private method reads from the
 * nested channelParams object and not from the top level.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONObject;

public class RedPackPay implements IJsonModel, Serializable {

    public String orderNo;

    @JsonIgnore
    public String payInfo;

    /**
     * payInfo is excluded from normal filling, so this copies it from channelParams.payInfo.
     */
    private void onAfterFillJsonModel(JSONObject jsonObject) {
        payInfo = jsonObject.optJSONObject("channelParams").optString("payInfo");
    }

}
