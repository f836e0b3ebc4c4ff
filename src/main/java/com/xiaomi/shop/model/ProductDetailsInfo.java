package com.xiaomi.shop.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One product as the product view answers it: name, price, photos, whether it can be bought
 * directly and its style groups.
 */
public class ProductDetailsInfo {
    private String mProductId;
    private String mProductName;
    private String mProductPrice;
    private boolean mHasProduct;
    private boolean mIsChoiceCombo;
    private Image mBoxHistoryImage;
    private ArrayList<Image> mPhotos = new ArrayList<Image>();
    private ArrayList<HashMap<String, String>> mStyle = new ArrayList<HashMap<String, String>>();

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductPrice() {
        return mProductPrice;
    }

    /**
     * False when the product is sold out.
     */
    public boolean hasProduct() {
        return mHasProduct;
    }

    /**
     * True for a combo whose parts are chosen elsewhere; such a product is not added directly.
     */
    public boolean isChoiceCombo() {
        return mIsChoiceCombo;
    }

    public Image getBoxHistoryImage() {
        return mBoxHistoryImage;
    }

    public ArrayList<Image> getPhotos() {
        return mPhotos;
    }

    /**
     * One entry per style group, null for a group that is not an object. Each entry is a
     * LinkedHashMap: its first key is the group's title (mapped to this product's id), and every
     * later key is an option mapped to the product id that option stands for.
     */
    public ArrayList<HashMap<String, String>> getStyle() {
        return mStyle;
    }

    /**
     * Parses the whole answer; returns null unless the result is OK and has a "data" object.
     */
    public static ProductDetailsInfo valueOf(JSONObject jsonObject) {
        ProductDetailsInfo info = null;
        if (Tags.isJSONResultOK(jsonObject)) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                info = new ProductDetailsInfo();
                // optString gives an empty string for a missing field, so none of these strings is
                // null.
                info.mProductId = data.optString("product_id");
                info.mProductName = data.optString("product_name");
                info.mProductPrice = data.optString("price");
                // A missing has_product reads as false, so the product counts as sold out.
                info.mHasProduct = data.optBoolean("has_product");
                info.mIsChoiceCombo = data.optBoolean("is_choice_combo");
                // Always an Image, never null; a missing box_img gives one with an empty URL,
                // which isValid() rejects.
                info.mBoxHistoryImage = new Image(data.optString("box_img"));
                JSONArray photoArray = data.optJSONArray("photos");
                if (photoArray != null) {
                    for (int i = 0; i < photoArray.length(); i++) {
                        JSONObject photo = photoArray.optJSONObject(i);
                        if (photo != null) {
                            // An object without "img" still adds a photo, one that isValid()
                            // rejects; non-object entries add nothing.
                            info.mPhotos.add(new Image(photo.optString("img")));
                        }
                    }
                }
                JSONArray styleArray = data.optJSONArray("style");
                if (styleArray != null) {
                    for (int i = 0; i < styleArray.length(); i++) {
                        JSONObject group = styleArray.optJSONObject(i);
                        // Stays null for a non-object group, and the null is still added so the
                        // indices follow the JSON array.
                        LinkedHashMap<String, String> style = null;
                        if (group != null) {
                            style = new LinkedHashMap<String, String>();
                            // Put first so the title is the map's first key; it maps to this
                            // product's id, which is why mProductId is read before this loop.
                            style.put(group.optString("title"), info.mProductId);
                            JSONArray options = group.optJSONArray("options");
                            if (options != null) {
                                for (int j = 0; j < options.length(); j++) {
                                    JSONObject option = options.optJSONObject(j);
                                    if (option != null) {
                                        // A repeated name overwrites the earlier option's product
                                        // id but keeps its place; a name equal to the title
                                        // replaces the title's value.
                                        style.put(option.optString("name"),
                                                option.optString("product_id"));
                                    }
                                }
                            }
                        }
                        info.mStyle.add(style);
                    }
                }
            }
        }
        return info;
    }
}
