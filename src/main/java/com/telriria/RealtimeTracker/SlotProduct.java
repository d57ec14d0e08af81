/*
 * Purchasable slot package parsed from JSON: amount, duration value and unit, and a caption.
 * toString returns the caption, so the product displays as its caption wherever toString is used.
 */
package com.telriria.RealtimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class SlotProduct {
	
	private int amount;
	private int durationValue;
	private String durationUnit;
	/**
	 * The empty default keeps toString non-null when the JSON has no caption.
	 */
	private String caption="";
	
	public int getAmount() {
		return amount;
	}
	
	
	public int getDurationValue() {
		return durationValue;
	}
	
	
	public String getDurationUnit() {
		return durationUnit;
	}
	
	public static SlotProduct fromJson(JSONObject json) throws JSONException{
		SlotProduct product=new SlotProduct();
		
		// Missing numeric keys leave 0, and a missing durationUnit leaves null.
		if(json.has("amount") && json.get("amount")!=null)
			product.amount=json.getInt("amount");
		
		if(json.has("durationValue"))
			product.durationValue=json.getInt("durationValue");
		if(json.has("durationUnit"))
			product.durationUnit=json.getString("durationUnit");
		if(json.has("caption"))
			product.caption=json.getString("caption");
		
		return product;
	}
	
	@Override
	public String toString(){
		return caption;
	}
}
