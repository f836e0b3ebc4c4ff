/*
 * Builds a list of service stations from a JSON response. Under "data", each key made only of
 * digits points to a station object with "city", "contact", "address" and "phone" fields. Other
 * keys are skipped. All four fields are required, and the entries keep JSON key iteration order.
 */
package com.xiaomi.shop.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStationInfo {
    private String mCityName;
    /**
     * Filled from the station object's "contact" field.
     */
    private String mSationName;
    private String mSationAdress;
    private String mSationPhone;

    public ServiceStationInfo(String CityName, String SationName, String SationAdress, String SationPhone) {
        mCityName = CityName;
        mSationName = SationName;
        mSationAdress = SationAdress;
        mSationPhone = SationPhone;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getSationName() {
        return mSationName;
    }

    public void setSationName(String mSationName) {
        this.mSationName = mSationName;
    }

    public String getSationAdress() {
        return mSationAdress;
    }

    public void setSationAdress(String mSationAdress) {
        this.mSationAdress = mSationAdress;
    }

    public String getSationPhone() {
        return mSationPhone;
    }

    public void setSationPhone(String mSationPhone) {
        this.mSationPhone = mSationPhone;
    }

    public static ArrayList<ServiceStationInfo> fromJSONObject(JSONObject json) throws JSONException {
        ArrayList<ServiceStationInfo> lists = new ArrayList<ServiceStationInfo>();
        if (Tags.isJSONResultOK(json)) {
            JSONObject serviceStationJsonObj = json.getJSONObject("data");
            if (serviceStationJsonObj != null) {
                Iterator<?> stationIterator = serviceStationJsonObj.keys();
                while (stationIterator.hasNext()) {
                    String index = stationIterator.next().toString();
                    JSONObject stationDetailJsonObj = null;
                    // A key such as "3" is read. A key such as "abc" leaves stationDetailJsonObj
                    // null, so the next check skips it without reading anything.
                    if (TextUtils.isDigitsOnly(index)) {
                        stationDetailJsonObj = serviceStationJsonObj.getJSONObject(index);
                    }
                    if (stationDetailJsonObj != null) {
                        // Each of these getString calls throws JSONException if its field is
                        // missing, which ends the parse and discards the stations read so far.
                        String cityName = stationDetailJsonObj.getString("city");
                        String stationName = stationDetailJsonObj.getString("contact");
                        String stationAddress = stationDetailJsonObj.getString("address");
                        String stationPhone = stationDetailJsonObj.getString("phone");
                        lists.add(new ServiceStationInfo(cityName, stationName, stationAddress, stationPhone));
                    }
                }
            }
        }
        return lists;
    }
}
