/*
 * Holds a viewed product's id and box image and round-trips through a JSON string. toString writes
 * the keys product_id and box_img, and valueOf reads the same two keys back, so text produced by
 * one can be parsed by the other.
 */
package com.xiaomi.shop.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryInfo {

	private String mProductId;
	private Image mPhoto;

	public HistoryInfo(String productId, Image image) {
		mProductId = productId;
		mPhoto = image;
	}

	public HistoryInfo(ProductDetailsInfo productDetailsInfo) {
		mProductId = productDetailsInfo.getProductId();
		mPhoto = productDetailsInfo.getBoxHistoryImage();
	}

	public String getProductId() {
		return mProductId;
	}

	public Image getPhoto() {
		return mPhoto;
	}

	public static HistoryInfo valueOf(String string) {

		// Stays null when the string is not valid JSON, so callers must handle a null result.
		HistoryInfo historyInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(string);
			String productId = jsonObject.optString("product_id");
			String photoUrl = jsonObject.optString("box_img");
			historyInfo = new HistoryInfo(productId, new Image(photoUrl));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return historyInfo;
	}

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_id", this.mProductId);
			jsonObject.put("box_img", this.mPhoto.getFileUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

}
