/*
 * An Ad subtype that adds close-button timing and visibility state; both fields are excluded from
 * JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.JsonIgnore;

/**
 * 弹窗广告  添加显示关闭按钮逻辑
 */

public class PopupAd extends Ad {

    @JsonIgnore
    public int showCloseButtonTime;

    @JsonIgnore
    public boolean showCloseButton;

}
