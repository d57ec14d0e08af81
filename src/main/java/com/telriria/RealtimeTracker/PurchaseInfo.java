/*
 * Holds purchase data read from a JSON object. Only keys present in the JSON are set; absent ones
 * keep the Java defaults of 0, false and null. Three of the values have getters here.
 */
package com.telriria.RealtimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {

	private int activeAmount;
	private int maxAdditionalAmount;
	private boolean buyRequestedAmountAllowed;
	private String purchaseSku;
	private String serverPayload;
	
	/**
	 * Parses the purchase info object from JSON.
	 * 
	 * @throws JSONException
	 */
	public static PurchaseInfo fromJson(JSONObject jsonPurchaseInfo) throws JSONException	
	{			
		// A key that is present but unconvertible, such as "activeAmount":"abc", throws
		// JSONException instead of being skipped.
		PurchaseInfo info = new PurchaseInfo();
	
		if(jsonPurchaseInfo.has("activeAmount"))
		{
			info.activeAmount  = jsonPurchaseInfo.getInt("activeAmount");
		}
		
		if(jsonPurchaseInfo.has("maxAdditionalAmount"))
		{
			info.maxAdditionalAmount = jsonPurchaseInfo.getInt("maxAdditionalAmount");
		}
		
		if(jsonPurchaseInfo.has("buyRequestedAmountAllowed"))
		{
			info.buyRequestedAmountAllowed = jsonPurchaseInfo.getBoolean("buyRequestedAmountAllowed");			
		}
		
		if(jsonPurchaseInfo.has("purchaseSku"))
		{
			info.purchaseSku = jsonPurchaseInfo.getString("purchaseSku");
		}
						
		if(jsonPurchaseInfo.has("serverPayload"))
		{
			info.serverPayload = jsonPurchaseInfo.getString("serverPayload");
		}
			
		return info;
		
	}

	public boolean getBuyRequestedAmountAllowed() 
	{
		return buyRequestedAmountAllowed;
	}

	public String getPurchaseSku() 
	{
		return purchaseSku;
	}

	public String getServerPayload() 
	{
		return serverPayload;
	}
	
	
}
