package com.xiaomi.shop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A phone recharge order; its status tells whether it still waits for payment (1).
 */
public class RechargeInfo {
    private int mOrderStatus;

    public RechargeInfo(int orderStatus) {
        mOrderStatus = orderStatus;
    }

    /**
     * 1 is an order that can still be paid.
     */
    public int getOrderStatus() {
        return mOrderStatus;
    }

    /**
     * Parses the order view answer. Never null: an answer that is not OK, or has no "data", gives
     * status 0, which is not payable.
     */
    public static RechargeInfo valueOf(JSONObject jsonObject) {
        // Stays 0, which is not payable, when the answer is not OK or has no data.
        int status = 0;
        if (Tags.isJSONResultOK(jsonObject)) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                // A missing status also reads as 0.
                status = data.optInt("status");
            }
        }
        return new RechargeInfo(status);
    }

    /**
     * Parses one page of the order list answer. Never null, so a page can be appended to the
     * earlier ones; non-object entries of "orders" are skipped.
     */
    public static ArrayList<RechargeInfo> valueOfList(JSONObject jsonObject) {
        // Created before the OK check, so every path returns a list that can be appended.
        ArrayList<RechargeInfo> list = new ArrayList<RechargeInfo>();
        if (Tags.isJSONResultOK(jsonObject)) {
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray orders = data == null ? null : data.optJSONArray("orders");
            if (orders != null) {
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.optJSONObject(i);
                    if (order != null) {
                        // Only the status of each order is kept.
                        list.add(new RechargeInfo(order.optInt("status")));
                    }
                }
            }
        }
        return list;
    }
}
