package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * One camera server of /ischoolapi/getCameraServer ("list"). No screen reads its fields yet, so
 * none are mapped.
 */
public class CameraServerModel implements IJsonModel {
}
