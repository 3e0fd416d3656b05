/*
 * A captcha record holding an id, a captchaImg string and a captcha URL.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class VerifyInfo implements IJsonModel, Serializable {
    public long id;
    public String captchaImg;
    public String captchaUrl;
}
