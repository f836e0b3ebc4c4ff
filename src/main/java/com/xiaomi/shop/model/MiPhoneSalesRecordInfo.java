/*
 * Holds one phone's sales record, with product name, sale time, IMEI and unique code as strings
 * that can all be changed through setters. fromJSONObject builds it from the data object of a
 * reply that Tags.isJSONResultOK accepts, and returns null otherwise.
 */
package com.xiaomi.shop.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPhoneSalesRecordInfo {

    private String mMiPhoneName;
    private String mSalesTime;
    private String mImei;
    private String mUniquecode;

    public MiPhoneSalesRecordInfo(String miPhoneName, String salesTime, String imei, String uniquecode) {
        this.mMiPhoneName = miPhoneName;
        this.mSalesTime = salesTime;
        this.mImei = imei;
        this.mUniquecode = uniquecode;
    }

    public String getMiPhoneName() {
        return mMiPhoneName;
    }

    public void setMiPhoneName(String miPhoneName) {
        this.mMiPhoneName = miPhoneName;
    }

    public String getSalesTime() {
        return mSalesTime;
    }

    public void setSalesTime(String salesTime) {
        this.mSalesTime = salesTime;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        this.mImei = imei;
    }

    public String getUniquecode() {
        return mUniquecode;
    }

    public void setUniquecode(String uniquecode) {
        this.mUniquecode = uniquecode;
    }

	public static MiPhoneSalesRecordInfo fromJSONObject(JSONObject jsonObject) throws JSONException {
		MiPhoneSalesRecordInfo miPhoneSalesRecordInfo = null;
		if (Tags.isJSONResultOK(jsonObject)) {
			// getJSONObject and the getString calls below throw JSONException when a key is
			// missing. A reply that passes the check but lacks any of goods_name, add_time, imei
			// or uniquecode therefore fails instead of yielding a partial record.
			JSONObject dataJsonObject = jsonObject.getJSONObject("data");
			if (dataJsonObject != null) {
				String miPhoneName = dataJsonObject.getString("goods_name");
				String salesTime = dataJsonObject.getString("add_time");
				String imei = dataJsonObject.getString("imei");
				String uniquecode = dataJsonObject.getString("uniquecode");
				// Arguments follow the constructor's order: name, time, IMEI, unique code.
				miPhoneSalesRecordInfo = new MiPhoneSalesRecordInfo(miPhoneName,salesTime,imei,uniquecode);
			}
		}
		return miPhoneSalesRecordInfo;
	}
}
