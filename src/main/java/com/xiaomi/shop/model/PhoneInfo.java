/*
 * Turns one phone listing JSON object into an immutable PhoneInfo with id, name, description,
 * prices, a purchase limit, a boolean flag and an Image. valueOf does not fail on missing keys; it
 * substitutes defaults instead.
 */
package com.xiaomi.shop.model;

import org.json.JSONObject;

public class PhoneInfo {
    private String mProductId;
    private String mProductName;
    private String mDescribe;
    private String mPrice;
    private String mMarketPrice;
    private boolean mIsCos;
    private int mBuyLimit;
    private Image mImage;
    
    public PhoneInfo(String productId, String productName, String decribe,
    		String price, String marketPrice, boolean isCos, int buyLimit, Image image) {
		super();
		mProductId = productId;
		mProductName = productName;
		mDescribe = decribe;
		mPrice = price;
		mMarketPrice = marketPrice;
		mIsCos = isCos;
		mBuyLimit = buyLimit;
		mImage = image;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getProductName() {
		return mProductName;
	}

	public String getDescribe() {
		return mDescribe;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getMarketPrice() {
		return mMarketPrice;
	}

	public int getBuyLimit() {
		return mBuyLimit;
	}
	
	public boolean getIsCos() {
		return mIsCos;
	}

	public Image getImage() {
		return mImage;
	}
	
	public static PhoneInfo valueOf(JSONObject json) {
		String productId = json.optString("product_id");
    	String productName = json.optString("product_name");
    	// describe and describe_two are joined without a separator, so
    	// {"describe":"A","describe_two":"B"} gives "AB", and a missing part adds nothing.
    	String describe = json.optString("describe") + json.optString("describe_two");
		// Prices stay as the server's text rather than numbers, so no parsing or rounding happens
		// here.
		String price = json.optString("price");
		String marketPrice = json.optString("market_price");
		// optBoolean gives false and optInt gives 0 when the key is missing or its value cannot be
		// converted.
		boolean isCos = json.optBoolean("is_cos");
    	int buyLimit = json.optInt("buy_limit");
    	String imageUrl = json.optString("image_url");
    	return new PhoneInfo(productId, productName, describe, price, marketPrice,
    			isCos, buyLimit, new Image(imageUrl));
	}
}
