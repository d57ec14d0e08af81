/*
 * Reads a friend-limit reply from JSON into an object that callers can only query: an error text,
 * the allowed friend count and whether that count is reached.
 */
package com.telriria.RealtimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendLimitResponse {
	private String error;
	private int maxAllowedFriends;
	private boolean maxFriendsReached;

	public String getError() {
		return error;
	}

	public boolean getMaxFriendsReached() {
		return maxFriendsReached;
	}

	public int getMaxAllowedFriends() {
		return maxAllowedFriends;
	}

	/**
	 * Absent keys leave the defaults: error null, maxAllowedFriends 0 and maxFriendsReached false.
	 * Only error is also checked for JSON null before being read.
	 */
	public static FriendLimitResponse fromJson(JSONObject json)
			throws JSONException {
		FriendLimitResponse response = new FriendLimitResponse();

		if (json.has("error") && json.get("error") != JSONObject.NULL) {
			response.error = json.getString("error");
		}
		if (json.has("maxFriendsReached")) {
			response.maxFriendsReached = json.getBoolean("maxFriendsReached");
		}
		if (json.has("maxAllowedFriends")) {
			response.maxAllowedFriends = json.getInt("maxAllowedFriends");
		}
		return response;
	}

}
