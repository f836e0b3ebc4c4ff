/*
 * Holds one purchased goods item for the review screen. valueOfList reads the "data.goodsList"
 * array and passes each element to valueOf, which uses org.json opt getters so that missing fields
 * fall back to defaults instead of throwing. getPrice returns the stored double as text formatted
 * by Utils.Money.
 */
package com.xiaomi.shop.model;

import com.xiaomi.shop.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewInfo {
    public static final int COMMENT_OK = 1;

    private String mGoodsId;
    private String mGoodsName;
    private Image mGoodsImage;
    private double mPrice;
    private String mArriveTime;
    private int mIsComment;

    public ReviewInfo(String GoodsId, String GoodsName, Image GoodsImage, double Price, String ArriveTime,int IsComment) {
        mGoodsId = GoodsId;
        mGoodsName = GoodsName;
        mGoodsImage = GoodsImage;
        mPrice = Price;
        mArriveTime = ArriveTime;
        mIsComment = IsComment;
    }

    public String getGoodsId() {
        return mGoodsId;
    }

    public String getGoodsName() {
        return mGoodsName;
    }

    public Image getGoodsImage() {
        return mGoodsImage;
    }

    /**
     * Returns display text from Utils.Money.valueOf rather than the raw double, so callers cannot
     * do arithmetic on it.
     */
    public String getPrice() {
        return Utils.Money.valueOf(mPrice);
    }

    public int getIsComment() {
        return mIsComment;
    }

    public String getArriveTime() {
        return mArriveTime;
    }

    /**
     * For missing keys, optString gives "", optDouble gives NaN and optInt gives 0, so an element
     * with no fields still produces a ReviewInfo.
     */
    private static ReviewInfo valueOf(JSONObject obj) {
        String goodsId = obj.optString("goods_id");
        String goodsName = obj.optString("goods_name");
        String imageUrl = obj.optString("goods_img");
        double price = obj.optDouble("shop_price");
        String ArriveTime = obj.optString("arrive_time");
        int isComment = obj.optInt("isComment");
        return new ReviewInfo(goodsId, goodsName, new Image(imageUrl), price,ArriveTime,isComment);
    }

    /**
     * Returns null, not an empty list, when the result check fails or "data" or "goodsList" is
     * absent. An empty goodsList array gives an empty list.
     */
    public static ArrayList<ReviewInfo> valueOfList(JSONObject json) {
        ArrayList<ReviewInfo> list = null;
        if (Tags.isJSONResultOK(json)) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONArray jsonArray = data.optJSONArray("goodsList");
                if (jsonArray != null) {
                    list = new ArrayList<ReviewInfo>();
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        list.add(valueOf(jsonArray.optJSONObject(i)));
                    }

                }
            }
        }
        return list;
    }
}
