/*
 * Record of one friend-slot period with start, end, friend limit and an active flag. The flag is
 * supplied by the caller of fromJson and is not read from the JSON.
 */
package com.telriria.RealtimeTracker;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendSlot {
	private Date from;
	private Date until;
	private int maxFriends;
	private boolean active;
	
	public Date getFrom() {
		return from;
	}
	public Date getUntil() {
		return until;
	}
	
	public int getMaxFriends() {
		return maxFriends;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public static FriendSlot fromJson(JSONObject json,boolean isActive) throws JSONException{
		FriendSlot slot=new FriendSlot();
		
		// from and until stay null when they are absent or JSON null; present values are taken as
		// epoch milliseconds.
		if(json.has("from") && json.get("from")!=null && json.get("from")!=JSONObject.NULL)
			slot.from=new Date(json.getLong("from"));
		if(json.has("until") && json.get("until")!=null && json.get("until")!=JSONObject.NULL)
			slot.until=new Date(json.getLong("until"));
		// A missing maxFriends leaves 0.
		if(json.has("maxFriends"))
			slot.maxFriends=json.getInt("maxFriends");
		
		slot.active=isActive;
		
		return slot;
	}
}
