/*
 * Holds one friend's identity and the authorization flags for both directions, filled from a JSON
 * object. fromJson requires every key except disabled_by_friend and throws JSONException if one is
 * missing or has the wrong type.
 */
package com.telriria.RealtimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfo {
	public long userId;
	public String username;
	public String nickname;
	public boolean ownUserRequestedAuthorization;
	public boolean ownUserAuthRequestGranted;
	public boolean friendRequestedAuthorization;
	public boolean friendAuthRequestGranted;
	
	/**
	 * fromJson does not set this, so it is null after parsing.
	 */
	public TrackedUser user;
	/**
	 * Stays false unless the JSON carries disabled_by_friend.
	 */
	public boolean disabledByFriend=false;
	
	public FriendInfo(){}
	
	public static FriendInfo fromJson(JSONObject json) throws JSONException{
		FriendInfo friendInfo=new FriendInfo();
		friendInfo.userId=json.getLong("userId");
		friendInfo.username=json.getString("username");
		friendInfo.nickname=json.getString("nickname");
		
		friendInfo.ownUserRequestedAuthorization=json.getBoolean("ownUserRequestedAuthorization");
		friendInfo.ownUserAuthRequestGranted=json.getBoolean("ownUserAuthRequestGranted");
		friendInfo.friendRequestedAuthorization=json.getBoolean("friendRequestedAuthorization");
		friendInfo.friendAuthRequestGranted=json.getBoolean("friendAuthRequestGranted");
		
		if(json.has("disabled_by_friend"))
			friendInfo.disabledByFriend=json.getBoolean("disabled_by_friend");
		
		return friendInfo;
	}
}
