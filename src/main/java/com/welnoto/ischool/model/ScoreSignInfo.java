/*
 * Holds one sign flag for a score report, parsed from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 签收情况的模型类
 */
public class ScoreSignInfo implements IJsonModel {
    public boolean sign;     //是否发放
}
