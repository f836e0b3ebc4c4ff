/*
 * Holds a user's id and name, and builds one from a server reply whose user fields sit inside a
 * nested "data" object.
 */
package com.xiaomi.shop.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String mUserId;
    private String mUserName;

    public UserInfo(String userId, String userName) {
        this.mUserId = userId;
        this.mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }
    
    public String getUserName() {
        return mUserName;
    }
    
    /**
     * Returns null rather than throwing when "data", "user_id" or "user_name" is missing or of the
     * wrong type, because the JSONException is caught and only printed, so callers must check for
     * null.
     */
    public static UserInfo fromJSONObject(JSONObject object) {
        UserInfo userInfo = null;
        try {
            object = object.getJSONObject("data");
            userInfo = new UserInfo(object.getString("user_id"), object.getString("user_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }
}
