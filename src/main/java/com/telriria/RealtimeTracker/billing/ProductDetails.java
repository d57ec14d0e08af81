/*
 * Parses product detail JSON into fields. Missing keys become empty strings through optString,
 * while malformed JSON makes the constructor throw JSONException. The raw JSON and item type are
 * kept, and toString prints the raw JSON.
 */
package com.telriria.RealtimeTracker.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
	String productId;
	String type;
	String price;
	String title;
	String description;
	String itemType;
	String json;
	
	public ProductDetails(String itemType, String json) throws JSONException {
		this.itemType = itemType;
        this.json = json;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
	}
	
	public String getProductId() {
		return productId;
	}
	
	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
	
}
