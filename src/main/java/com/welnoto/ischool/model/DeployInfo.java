/*
 * Deployment settings from JSON: a channel number and strings for app, att, api and domain.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class DeployInfo implements Serializable, IJsonModel {
	public int channel;
	public String app;
	public String att;
	public String api;
	public String domain;

}
