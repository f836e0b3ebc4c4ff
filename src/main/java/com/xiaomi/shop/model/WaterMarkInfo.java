/*
 * Models a time-limited marker for each marker type and parses a server reply into a list of them.
 * valueOf reads a "message" string that holds JSON keyed by marker type. For each type it picks
 * the entry with the highest level, then decodes that entry's own nested "message" string. It
 * keeps the result only if its valid_time is still later than System.currentTimeMillis.
 */
package com.xiaomi.shop.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterMarkInfo {
	
	private String mTitle;
	private String mType;
	private String mDescribtion;
	private long mPushTime;
    /**
     * Expiry time in epoch milliseconds, since valueOf compares it directly with
     * System.currentTimeMillis.
     */
    private long mValidTime;
	private String mLinkUrl;
	private String mProductId;

	/**
	 * Argument order starts with type and then title, unlike the field order; valueOf passes the
	 * JSON key of each group as type.
	 */
	public WaterMarkInfo(String type, String title, String describtion, long pushTime, long validTime, String linkUrl, String productId) {
		super();
		this.mTitle = title;
		this.mType = type;
		this.mDescribtion = describtion;
		this.mPushTime = pushTime;
        this.mValidTime = validTime;
		this.mLinkUrl = linkUrl;
		this.mProductId = productId;
	}

	public String getType() {
		return mType;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}
	
	public String getProductId() {
		return mProductId;
	}
	
	public long getPushTime() {
		return mPushTime;
	}
	
	public long getValidTime() {
		return mValidTime;
	}
	
	public String getDescribtion() {
		return mDescribtion;
	}

	/**
	 * Returns null, not an empty list, when resObject is null, its code is not 0, or no type
	 * yields an unexpired entry. A missing code, message, valid_time, title or describe throws
	 * JSONException to the caller.
	 */
	public static ArrayList<WaterMarkInfo> valueOf(JSONObject resObject)
			throws JSONException {
		ArrayList<WaterMarkInfo> waterMarkInfos = null;
		if (resObject != null && resObject.getInt("code") == 0) {
            // The "message" value is itself JSON text, so it is parsed a second time instead of
            // being read with getJSONObject.
            JSONObject messageObject = new JSONObject(resObject.getString("message"));
            Iterator<String> iterator = messageObject.keys();
            while (iterator.hasNext()) {
                String waterMarkType = iterator.next();
                JSONArray messageArrays = messageObject.getJSONArray(waterMarkType);
                if (messageArrays != null && messageArrays.length() > 0) {
                    JSONObject targetMsg = null;
                    // Starting at -1 lets an entry with no level still be chosen, because optInt
                    // gives it 0.
                    int maxLevel = -1;
                    // Find the message with the max level
                    for (int i=0; i<messageArrays.length(); i++) {
                        JSONObject object = messageArrays.getJSONObject(i);
                        int level = object.optInt("level");
                        // Only a strictly greater level replaces the choice, so among levels 0, 3,
                        // 3 the first entry with level 3 wins.
                        if (level > maxLevel) {
                            targetMsg = new JSONObject(object.getString("message"));
                            maxLevel = level;
                        }
                        
                    }
                    
                    if (targetMsg != null) {
                        long validTime = targetMsg.getLong("valid_time");
                        // Expired entries are dropped silently, so a type whose best entry has
                        // expired contributes nothing, even if lower-level entries of that type
                        // are still valid.
                        if (validTime > System.currentTimeMillis()) {
                            // push_time, product_id and link_page are optional and default to 0 or
                            // an empty string, while title and describe are required.
                            long pushTime = targetMsg.optLong("push_time");
                            String productId = targetMsg.optString("product_id");
                            String linkPage = targetMsg.optString("link_page");
                            String title = targetMsg.getString("title");
                            String describtion = targetMsg.getString("describe");
                            if (waterMarkInfos == null) {
                                waterMarkInfos = new ArrayList<WaterMarkInfo>();
                            }
                            waterMarkInfos.add(new WaterMarkInfo(waterMarkType, title, describtion,
                                    pushTime, validTime, linkPage, productId));
                        }
                    }
                }
            }
		}
		return waterMarkInfos;
	}
}
