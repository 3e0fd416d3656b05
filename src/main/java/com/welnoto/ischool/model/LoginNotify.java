/*
 * Parsed from JSON and serializable; holds a message plus the device details and a timestamp.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/** 在其他设备登录通知 */
public class LoginNotify implements IJsonModel,Serializable {

	/** 时间戳 */
	public long loginTs;
	public String message;
	/** 登录设备Id */
	public String deviceId;
	/** 登录设备名称 */
	public String deviceName;
}
