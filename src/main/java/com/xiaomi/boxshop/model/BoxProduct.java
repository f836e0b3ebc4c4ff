/*
 * Builds a product record from one JSON object. Scalar fields are read with the optString and
 * optBoolean calls, so absent keys give defaults instead of exceptions. The "img" and "videos"
 * arrays are then converted into the imgs and videos lists. A null object yields null rather than
 * an empty product.
 */
package com.xiaomi.boxshop.model;

import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.model.MiPhoneDetailInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxProduct {

    public String id;

    public String name;

    public String info;

    public String price;

    public String qr;

    public boolean isOutOfStock;

    public ArrayList<Image> imgs = new ArrayList<Image>();

    public ArrayList<MiPhoneDetailInfo.Media> videos = new ArrayList<MiPhoneDetailInfo.Media>();

    /**
     * Throws JSONException only when an element of "img" or "videos" is not a JSON object, because
     * getJSONObject is strict while the other reads are lenient.
     */
    public static BoxProduct parse(JSONObject jObj) throws JSONException {
        BoxProduct boxProduct = null;
        if (jObj != null) {
            boxProduct = new BoxProduct();
            boxProduct.id = jObj.optString("product_id");
            boxProduct.name = jObj.optString("name");
            boxProduct.info = jObj.optString("info");
            boxProduct.price = jObj.optString("price");
            boxProduct.qr = jObj.optString("qr");
            boxProduct.isOutOfStock = jObj.optBoolean("is_out_of_stock");

            JSONArray jImgAry = jObj.optJSONArray("img");
            if (jImgAry != null) {
                int len = jImgAry.length();
                for (int i = 0; i < len; i++) {
                    // Each array element is an object whose own "img" key holds the picture
                    // address.
                    boxProduct.imgs.add(new Image(
                            jImgAry.getJSONObject(i).optString("img")));
                }
            }

            JSONArray jVideoAry = jObj.optJSONArray("videos");
            if (jVideoAry != null) {
                // Caps the list at six videos: nine entries keep the first six, four entries keep
                // all four.
                int len = Math.min(6, jVideoAry.length());
                for (int k = 0; k < len; k++) {
                    JSONObject video = jVideoAry.getJSONObject(k);
                    MiPhoneDetailInfo.Media media = new MiPhoneDetailInfo.Media(new Image(video.optString("img")),
                            video.optString("url"), video.optString("title"));
                    boxProduct.videos.add(media);
                }
            }
        }
        return boxProduct;
    }
}
