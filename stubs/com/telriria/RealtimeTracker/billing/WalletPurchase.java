// Stand-in for the purchase record of the Play in-app billing helper (a store purchase: its JSON and
// signature), used by BillingManager, the purchase listeners and NetworkService.verifyPurchase.
// Shaped like its sibling ProductDetails.
package com.telriria.RealtimeTracker.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPurchase {
	String itemType;
	String orderId;
	String sku;
	String payload;
	String token;
	String json;
	String signature;

	/**
	 * Reads orderId, productId, developerPayload and purchaseToken from the store's purchase JSON;
	 * missing fields become empty strings, malformed JSON throws JSONException.
	 */
	public WalletPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.json = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		payload = o.optString("developerPayload");
		token = o.optString("purchaseToken");
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	/** The developer payload given to launchPurchaseFlow. */
	public String getPayload() {
		return payload;
	}

	public String getToken() {
		return token;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + json;
	}
}
