/*
 * One amount option, stored as a double, with a remark string.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class RedPackAmount implements IJsonModel, Serializable {
   public double amount;

   public String remark;

}
