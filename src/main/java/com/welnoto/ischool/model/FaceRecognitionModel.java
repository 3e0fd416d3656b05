/*
 * One face match parsed from JSON, with uid stored as a string and similarity as a double.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class FaceRecognitionModel implements IJsonModel,Serializable {
	public String uid;
	public double similarity;
	public double face_area;
}
