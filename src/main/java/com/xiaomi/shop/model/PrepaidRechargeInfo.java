package com.xiaomi.shop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A prepaid recharge product (a face value to top a phone up with).
 */
public class PrepaidRechargeInfo {

    /**
     * Parses the product list answer: one entry per object of data's "products". Returns null
     * unless the result is OK and the array is there.
     */
    public static ArrayList<PrepaidRechargeInfo> valueOf(JSONObject jsonObject) {
        ArrayList<PrepaidRechargeInfo> list = null;
        if (Tags.isJSONResultOK(jsonObject)) {
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray products = data == null ? null : data.optJSONArray("products");
            if (products != null) {
                // An empty array gives an empty list, not null.
                list = new ArrayList<PrepaidRechargeInfo>();
                for (int i = 0; i < products.length(); i++) {
                    // Only object entries count; an array of two objects and a number gives two
                    // entries.
                    if (products.optJSONObject(i) != null) {
                        list.add(new PrepaidRechargeInfo());
                    }
                }
            }
        }
        return list;
    }
}
