package com.telriria.RealtimeTracker;

import org.json.JSONObject;

/**
 * One command as the server or an SMS requests it. TrackingService.processRemoteCommands turns it
 * into a RemoteCommand; the flags are checked there in a fixed order.
 */
public class RemoteCommandRequest {
	public boolean closeApp = false;
	public boolean trackOnce = false;
	public boolean lastKnown = false;
	public boolean startGps = false;
	public boolean stopGps = false;
	public boolean makeNoise = false;
	public boolean playRingtone = false;
	public boolean vibrate = false;
	public boolean forceStopService = false;
	public boolean controlWifi = false;
	public boolean enableWifi = false;
	public boolean disableWifi = false;
	public boolean remoteStart = false;
	
	/**
	 * Phone number that gets the answer by SMS, or null.
	 */
	public String replyTo = null;
	
	/**
	 * Any other command by name, with its arguments; arguments is never null when command is set.
	 */
	public String command = null;
	public JSONObject arguments = null;
	
	/**
	 * Noise duration in ms; 0 or less keeps the default.
	 */
	public long durationMs = 0;
	
	/**
	 * Share of the maximum volume; 0 or less keeps the default.
	 */
	public float volumeFactor = 0.0f;
	
	/**
	 * The keys are the field names; absent keys keep the defaults.
	 */
	public static RemoteCommandRequest fromJson(JSONObject json) {
		RemoteCommandRequest request = new RemoteCommandRequest();
		request.closeApp = json.optBoolean("closeApp", false);
		request.trackOnce = json.optBoolean("trackOnce", false);
		request.lastKnown = json.optBoolean("lastKnown", false);
		request.startGps = json.optBoolean("startGps", false);
		request.stopGps = json.optBoolean("stopGps", false);
		request.makeNoise = json.optBoolean("makeNoise", false);
		request.playRingtone = json.optBoolean("playRingtone", false);
		request.vibrate = json.optBoolean("vibrate", false);
		request.forceStopService = json.optBoolean("forceStopService", false);
		request.controlWifi = json.optBoolean("controlWifi", false);
		request.enableWifi = json.optBoolean("enableWifi", false);
		request.disableWifi = json.optBoolean("disableWifi", false);
		request.remoteStart = json.optBoolean("remoteStart", false);
		request.replyTo = json.isNull("replyTo") ? null : json.optString("replyTo", null);
		request.command = json.isNull("command") ? null : json.optString("command", null);
		request.arguments = json.optJSONObject("arguments");
		if (request.command != null && request.arguments == null) {
			request.arguments = new JSONObject();
		}
		request.durationMs = json.optLong("durationMs", 0);
		request.volumeFactor = (float) json.optDouble("volumeFactor", 0.0);
		return request;
	}
}
