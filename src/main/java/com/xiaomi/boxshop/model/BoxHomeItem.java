package com.xiaomi.boxshop.model;

import com.xiaomi.shop.model.Image;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cover of the home gallery: the product it opens and its picture.
 */
public class BoxHomeItem {
    public String id;
    public Image img;

    /**
     * Parses the "data" object of a home items answer. Never null: a null object or a missing
     * "items" array gives an empty list.
     */
    public static ArrayList<BoxHomeItem> parse(JSONObject jObj) throws JSONException {
        ArrayList<BoxHomeItem> items = new ArrayList<BoxHomeItem>();
        JSONArray jItemAry = jObj == null ? null : jObj.optJSONArray("items");
        if (jItemAry != null) {
            int len = jItemAry.length();
            for (int i = 0; i < len; i++) {
                // getJSONObject throws JSONException if an entry is not an object, as in
                // BoxProduct.
                JSONObject jItem = jItemAry.getJSONObject(i);
                BoxHomeItem item = new BoxHomeItem();
                // A missing key does not drop the item, because optString returns an empty string
                // instead of null.
                item.id = jItem.optString("product_id");
                item.img = new Image(jItem.optString("img"));
                // Items keep the order of the JSON array.
                items.add(item);
            }
        }
        return items;
    }
}
