package com.telriria.RealtimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command waiting in RemoteCommandHandler. createdAt is SystemClock.elapsedRealtime() when it
 * was made or received; it is not carried in the JSON form.
 */
public class RemoteCommand {
	public final long createdAt;
	public String command = null;
	
	/**
	 * JSON object text.
	 */
	public String arguments = null;
	
	public RemoteCommand(long createdAt) {
		this.createdAt = createdAt;
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("command", command);
		json.put("arguments", arguments);
		return json;
	}
	
	public static RemoteCommand fromJson(JSONObject json, long receivedAt) {
		RemoteCommand cmd = new RemoteCommand(receivedAt);
		cmd.command = json.isNull("command") ? null : json.optString("command", null);
		cmd.arguments = json.isNull("arguments") ? null : json.optString("arguments", null);
		return cmd;
	}
}
