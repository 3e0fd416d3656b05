/*
 * Declares no fields or methods and only carries the JSON and Serializable interfaces.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class PayRecordsModel implements IJsonModel, Serializable {

}
