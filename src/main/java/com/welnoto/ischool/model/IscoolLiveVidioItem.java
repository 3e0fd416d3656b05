package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * One live camera of /ischoolapi/getCameraList ("list"). No screen reads its fields yet, so none
 * are mapped.
 */
public class IscoolLiveVidioItem implements IJsonModel {
}
