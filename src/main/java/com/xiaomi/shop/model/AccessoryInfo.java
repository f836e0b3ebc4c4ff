/*
 * Turns one accessory JSON entry into an immutable holder of product id, product name and an
 * Image. valueOf reads image_url at the top level, but reads the id and name from a nested product
 * object.
 */
package com.xiaomi.shop.model;

import org.json.JSONObject;

public class AccessoryInfo {
	private String productId;
    private String productName;
    private Image image;
    
    public AccessoryInfo(String productId, String productName, Image image) {
		super();
		this.productId = productId;
		this.productName = productName;
		this.image = image;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public Image getImage() {
		return image;
	}
	
	/**
	 * Fields missing from the JSON, those of a missing "product" object among them, become empty
	 * strings.
	 */
	public static AccessoryInfo valueOf(JSONObject json) {
		String imageURL = json.optString("image_url");
        JSONObject productObject = json.optJSONObject("product");
        if (productObject == null) {
            productObject = new JSONObject();
        }
        String productId = productObject.optString("product_id");
        String productName = productObject.optString("product_name");
        
        // The Image is created even when image_url is absent, so an AccessoryInfo from valueOf
        // always carries a non-null Image.
        return new AccessoryInfo(productId, productName, new Image(imageURL));
	}
}
