package com.xiaomi.shop.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Shared reading of the shop server's answers.
 */
public class Tags {

    /**
     * True when the answer carries "result":"ok", as BaseResult.parseError reads it; false for
     * null.
     */
    public static boolean isJSONResultOK(JSONObject json) {
        // The comparison is case-sensitive: "OK" is not a good answer.
        return json != null && TextUtils.equals(json.optString("result"), "ok");
    }
}
