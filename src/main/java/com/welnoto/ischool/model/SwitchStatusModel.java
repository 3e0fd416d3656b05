/*
 * Carries one identity flag string, ischool, and is Serializable.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class SwitchStatusModel implements IJsonModel,Serializable{
  /**
   * ischool：身份标记
   */
  public String ischool;
}
