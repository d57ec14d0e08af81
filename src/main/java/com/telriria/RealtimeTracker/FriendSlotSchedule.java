/*
 * Parses a schedule of friend slots and purchasable slot products from one JSON object. Slots are
 * built in array order, and the one whose index equals activeIndex is marked active. The raw lists
 * hold FriendSlot and SlotProduct objects.
 */
package com.telriria.RealtimeTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSlotSchedule {
	
	private List slots;
	private int maxFriendsNow;
	private List products;
	
	public List getSlots() {
		return slots;
	}
	public void setSlots(List slots) {
		this.slots = slots;
	}
	
	public List getProducts() {
		return products;
	}
	public void setProducts(List products) {
		this.products = products;
	}
	
	public int getMaxFriendsNow() {
		return maxFriendsNow;
	}
	
	public static FriendSlotSchedule fromJson(JSONObject json) throws JSONException{
		JSONArray arr;
		FriendSlotSchedule schedule=new FriendSlotSchedule();
		
		// An absent maxFriendsNow stays 0.
		if(json.has("maxFriendsNow"))
			schedule.maxFriendsNow=json.getInt("maxFriendsNow");
		
		// -1 matches no index, so without activeIndex no slot is active; for example, activeIndex
		// 1 over three slots marks only the second.
		int activeIndex=-1;
		if(json.has("activeIndex"))
			activeIndex=json.getInt("activeIndex");
		
		// A missing or JSON-null array leaves slots null rather than empty, so getSlots can return
		// null.
		if(json.has("friendslotschedule") && json.get("friendslotschedule")!=JSONObject.NULL){
			arr=json.getJSONArray("friendslotschedule");
			List slots=new ArrayList();
			
			for(int i=0;i<arr.length();i++){
				slots.add(FriendSlot.fromJson(arr.getJSONObject(i),i==activeIndex));
			}
			
			schedule.setSlots(slots);
		}
		// Likewise, a missing or JSON-null availableProducts leaves getProducts returning null.
		if(json.has("availableProducts") && json.get("availableProducts")!=JSONObject.NULL){
			arr=json.getJSONArray("availableProducts");
			List products=new ArrayList();
			
			for(int i=0;i<arr.length();i++){
				products.add(SlotProduct.fromJson(arr.getJSONObject(i)));
			}
			
			schedule.setProducts(products);
		}
		
		return schedule;
	}
}
