/*
 * Parses a server reply into a list of promotion items, each with an image, an item type and a
 * target URL; the item type says whether the URL opens a web page or a native screen. valueOf
 * returns null unless Tags.isJSONResultOK accepts the reply. Otherwise it reads data.items and
 * builds one LotteryInfo per non-null entry.
 */
package com.xiaomi.shop.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryInfo {
    
    public static final String TAG = "LotteryInfo";
    
    public static final int ITEM_TYPE_WEB = 0;
    public static final int ITEM_TYPE_NATIVE = 1;

    private Image mLotteryPhoto;
    private int mItemType;
    private String mUrl;

    public LotteryInfo(Image lotteryPhoto, int itemType, String url) {
        this.mLotteryPhoto = lotteryPhoto;
        this.mItemType = itemType;
        this.mUrl = url;
    }

    public static ArrayList<LotteryInfo> valueOf(JSONObject jsonObject)
            throws JSONException {
        ArrayList<LotteryInfo> lotteryInfos = null;
        if (Tags.isJSONResultOK(jsonObject)) {
            JSONArray itemsJsonArray = jsonObject.getJSONObject("data")
                    .getJSONArray("items");
            if (itemsJsonArray != null) {
                lotteryInfos = new ArrayList<LotteryInfo>();
                for (int i = 0; i < itemsJsonArray.length(); i++) {
                    // Null array slots are skipped, so the list can be shorter than the JSON
                    // array.
                    if (!itemsJsonArray.isNull(i)) {
                        JSONObject itemJsonObject = (JSONObject) itemsJsonArray.get(i);
                        
                        // getInt and getString throw JSONException when a key is missing, which
                        // aborts the whole parse rather than skipping the entry.
                        int itemType = itemJsonObject.getInt("item_type");
                        String imageUrl = itemJsonObject.getString("image_url");
                        String url = itemJsonObject.getString("url");
                        // the recharge web page is shown by a native screen instead
                        if (TextUtils.equals(url, "http://m.shop.example/index.html#ac=recharge&op=productlist")) {
                            itemType = ITEM_TYPE_NATIVE;
                            // After this replacement an ITEM_TYPE_NATIVE item holds a screen
                            // keyword in its url, not a web address.
                            url = "recharge";
                        }
                        lotteryInfos.add(new LotteryInfo(new Image(imageUrl),itemType,url));
                    }
                }
            }
        }
        return lotteryInfos;
    }

    public Image getLotteryPhoto() {
        return mLotteryPhoto;
    }

    public int getItemType() {
        return mItemType;
    }

    public String getUrl() {
        return mUrl;
    }
}
