/*
 * Holds a chat message and converts it to and from JSON with keys nickname, username, userId,
 * clienttime, servertime and message. Times travel as epoch milliseconds. flagged is not part of
 * either conversion.
 */
package com.telriria.RealtimeTracker;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessage {
	public String nickname;
	public String username;
	public String userId;
	public Date clientTime;
	public Date serverTime;
	public String message;
	public boolean flagged;
	
	/**
	 * A null or empty nickname falls back to username.
	 */
	public String getDisplayName(){
		return (nickname != null && nickname.length() > 0) ? nickname : username;
	}
	
	/**
	 * Null fields are written as JSONObject.NULL, so every key is always present in the output.
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		
		try{
			json.put("nickname", nickname == null ? JSONObject.NULL : nickname);
			json.put("username", username == null ? JSONObject.NULL : username);
			json.put("userId", userId == null ? JSONObject.NULL : userId);
			json.put("clienttime", clientTime == null ? JSONObject.NULL : clientTime.getTime());
			json.put("servertime", serverTime == null ? JSONObject.NULL : serverTime.getTime());
			json.put("message", message == null ? JSONObject.NULL : message);
			
		}
		catch(JSONException ex){
			AppLogger.logError("Exception Usermessage.toJSON", ex);
		}
		
		return json;
	}
	
	/**
	 * A JSON error is logged and the partly filled object is still returned, with every field
	 * after the failing key left null. Only nickname may be absent. The other keys are read as
	 * required.
	 */
	public static UserMessage fromJson(JSONObject json){
		UserMessage userMessage = new UserMessage();
		try {
			if (json.has("nickname")) {
				Object rawNickname = json.get("nickname");
				if (rawNickname != null && rawNickname != JSONObject.NULL) {
					userMessage.nickname = String.valueOf(rawNickname);
				} else {
					userMessage.nickname = null;
				}
			}
			userMessage.username = json.getString("username");
			// userId may be any JSON value; String.valueOf turns, for example, the number 42 into
			// "42". JSON null becomes a null field.
			Object rawUserId = json.get("userId");
			if (rawUserId == null || rawUserId == JSONObject.NULL) {
				userMessage.userId = null;
			} else {
				userMessage.userId = String.valueOf(rawUserId);
			}
			userMessage.clientTime = new Date(json.getLong("clienttime"));
			userMessage.serverTime = new Date(json.getLong("servertime"));
			userMessage.message = json.getString("message");
		} catch (JSONException ex) {
			AppLogger.logError("Exception UserMessage.parseJSON", ex);
		}

		return userMessage;
	}
}
