/*
 * Track visibility limits read from JSON and reduced to one minimum timestamp: the latest of an
 * absolute start date, an offset back from a projected current time, and an offset back from the
 * backend time. fromJson records the base time and offset so that computeMinTime can be run again
 * later with a newer clock.
 */
package com.telriria.RealtimeTracker;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackConfig
{
	public Date trackMinDate = null;
	/**
	 * -1 means the limit is absent; computeMinTime applies an offset only when it is at least 0.
	 */
	public long trackMaxOffsetNow = -1;
	public long trackMaxOffsetEnd = -1;
	public long computedMinTime = -1;

	private long baseTime = 0;
	private long baseOffset = 0;

	public static TrackConfig fromJson(JSONObject pRawTrackConfig, long pBaseOffset, long pCurrentTime, long pCurrentBackendTimeAsMillis) throws JSONException {
		TrackConfig result = new TrackConfig();
		result.baseTime = pCurrentTime;
		result.baseOffset = pBaseOffset;

		if (pRawTrackConfig.has("trackMinDate"))
			result.trackMinDate = new Date(pRawTrackConfig.getLong("trackMinDate"));
		if (pRawTrackConfig.has("trackMaxOffsetNow"))
			result.trackMaxOffsetNow = pRawTrackConfig.getLong("trackMaxOffsetNow");
		if (pRawTrackConfig.has("trackMaxOffsetEnd"))
			result.trackMaxOffsetEnd = pRawTrackConfig.getLong("trackMaxOffsetEnd");

		result.computedMinTime = result.computeMinTime(pCurrentTime, pCurrentBackendTimeAsMillis);
		return result;
	}

	public long computeMinTime(long pCurrentTime, long pCurrentBackendTimeAsMillis){
		long result = 0;
		if (trackMinDate != null)
			result = Math.max(0, trackMinDate.getTime());
		if (trackMaxOffsetNow > -1)
			result = Math.max(result, baseOffset + (pCurrentTime - baseTime) - trackMaxOffsetNow);
		if (trackMaxOffsetEnd > -1)
			result = Math.max(result, pCurrentBackendTimeAsMillis - trackMaxOffsetEnd);

		computedMinTime = result;
		return result;
	}
}
