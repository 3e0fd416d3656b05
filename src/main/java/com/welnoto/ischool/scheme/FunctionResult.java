/*
 * Builds the JSON object sent to page script: resultCode, an optional resultMsg and named extra
 * values, serialized by getTextResults.
 */
package com.welnoto.ischool.scheme;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionResult {
	private JSONObject mResults;

	public FunctionResult() {
		super();

		mResults = new JSONObject();

		// Without arguments, the result starts with resultCode 2.
		setResultCode(2);
	}

	public FunctionResult(int resultCode, String resultMsg) {
		super();
		mResults = new JSONObject();

		setResultCode(resultCode);

		// A null or empty message leaves resultMsg absent, and getResultMsg then returns an empty
		// string.
		if (!TextUtils.isEmpty(resultMsg)) {
			setResultMsg(resultMsg);
		}
	}

	public FunctionResult(int resultCode) {
		this(resultCode, null);
	}

	public int getResultCode() {
		// A missing resultCode reads as 0.
		return mResults.optInt("resultCode");
	}

	public void setResultCode(int resultCode) {
		setArg("resultCode", resultCode);
	}

	public String getResultMsg() {
		return mResults.optString("resultMsg");
	}

	public void setResultMsg(String resultMsg) {
		setArg("resultMsg", resultMsg);
	}

	/**
	 * putOpt stores nothing when name or value is null; a JSONException is printed and ignored.
	 */
	public void setArg(String name, Object value) {
		try {
			mResults.putOpt(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTextResults() {
		return mResults.toString();
	}
}
