/*
 * Reduces a server reply to a single message. It is "ok" when data.result is the string "true",
 * and the top-level description when there is no data object and result is "error". Otherwise the
 * message stays null, and a null reply yields a null ActionResult.
 */
package com.xiaomi.shop.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class ActionResult {
	private String mMessage;

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}
	
	public static ActionResult valueOf(JSONObject json) {
		ActionResult result = null;
		if (json != null) {
			result = new ActionResult();
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson != null && TextUtils.equals(dataJson.optString("result"), "true")) {
				result.setMessage("ok");
			} else if (dataJson == null && TextUtils.equals(json.optString("result"), "error")) {
				result.setMessage(json.optString("description"));
			}
		}
		return result;
	}
}
