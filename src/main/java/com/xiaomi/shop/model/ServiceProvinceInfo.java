/*
 * Reads the "data" map of English province keys to Chinese names into a list of name pairs. The
 * list keeps the JSON key iteration order with no sorting, and it is empty when
 * Tags.isJSONResultOK rejects the response.
 */
package com.xiaomi.shop.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceProvinceInfo {
    private String mProvinceNameCn;
    private String mProvinceNameEn;

    public ServiceProvinceInfo(String ProvinceNameCn, String ProvinceNameEn) {
        mProvinceNameCn = ProvinceNameCn;
        mProvinceNameEn = ProvinceNameEn;
    }

    public String getProvinceNameCn() {
        return mProvinceNameCn;
    }

    public void setProvinceNameCn(String mProvinceNameCn) {
        this.mProvinceNameCn = mProvinceNameCn;
    }

    public String getProvinceNameEn() {
        return mProvinceNameEn;
    }

    public void setProvinceNameEn(String mProvinceNameEn) {
        this.mProvinceNameEn = mProvinceNameEn;
    }

    public static ArrayList<ServiceProvinceInfo> fromJSONObject(JSONObject json) throws JSONException {
        ArrayList<ServiceProvinceInfo> lists = new ArrayList<ServiceProvinceInfo>();
        if (Tags.isJSONResultOK(json)) {
            JSONObject serviceProvinceJsonObj = json.getJSONObject("data");
            if (serviceProvinceJsonObj != null) {
                Iterator<?> provinceIterator = serviceProvinceJsonObj.keys();
                while (provinceIterator.hasNext()) {
                    String provinceNameEn = provinceIterator.next().toString();
                    // The key is the English name and its value the Chinese name. The constructor
                    // takes the Chinese name first, hence the swapped argument order below.
                    String provinceNameCn = serviceProvinceJsonObj.getString(provinceNameEn);
                    lists.add(new ServiceProvinceInfo(provinceNameCn, provinceNameEn));
                }
            }
        }
        return lists;
    }
}
