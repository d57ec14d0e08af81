/*
 * Holds autotrack limits in two groups, one for the user's own track and one for friends' tracks,
 * each with three numeric limits and one flag. fromJson fills an instance from a JSON object,
 * differs compares two instances, and copy duplicates one. Numeric limits use -1 to mean unset,
 * and differs treats any value not above -1 as unset. The flags default to false.
 */
package com.telriria.RealtimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class AutotrackSettings implements Cloneable{
	public long ownAutotrackMinDate;
	public long ownAutotrackMaxOffsetEnd;
	public long ownAutotrackMaxOffsetNow;
	public boolean ownAutotrackIgnoreLimitSelfViewing;
	public long friendAutotrackMinDate;
	public long friendAutotrackMaxOffsetEnd;
	public long friendAutotrackMaxOffsetNow;
	public boolean friendAutotrackIgnoreLimitOwnTrack;
	
	/**
	 * Starts every numeric limit at -1, the unset marker that fromJson keeps for absent keys and
	 * differs tests against. The two flags keep Java's default of false.
	 */
	public AutotrackSettings(){
		ownAutotrackMinDate = -1;
		ownAutotrackMaxOffsetEnd = -1;
		ownAutotrackMaxOffsetNow = -1;
		friendAutotrackMinDate = -1;
		friendAutotrackMaxOffsetEnd = -1;
		friendAutotrackMaxOffsetNow = -1;
	}
	
	/**
	 * Returns true as soon as any setting differs from source, which must be non-null. A numeric
	 * pair counts as equal when both sides are unset (not above -1) or both hold the same set
	 * value. For example, -1 and -5 are equal, while -1 and 0 differ because 0 counts as set.
	 * Since && binds tighter than ||, each value comparison applies only when this side is set.
	 */
	public boolean differs(AutotrackSettings source){
		return (friendAutotrackMaxOffsetEnd > -1) != (source.friendAutotrackMaxOffsetEnd > -1)
			|| (friendAutotrackMaxOffsetEnd > -1) &&  friendAutotrackMaxOffsetEnd != source.friendAutotrackMaxOffsetEnd
			|| (friendAutotrackMaxOffsetNow > -1) != (source.friendAutotrackMaxOffsetNow > -1)
			|| (friendAutotrackMaxOffsetNow > -1) &&  friendAutotrackMaxOffsetNow != source.friendAutotrackMaxOffsetNow
			|| (friendAutotrackMinDate > -1) != (source.friendAutotrackMinDate > -1)
			|| (friendAutotrackMinDate > -1) &&  friendAutotrackMinDate != source.friendAutotrackMinDate
			|| friendAutotrackIgnoreLimitOwnTrack != source.friendAutotrackIgnoreLimitOwnTrack
			|| (ownAutotrackMaxOffsetEnd > -1) != (source.ownAutotrackMaxOffsetEnd > -1)
			|| (ownAutotrackMaxOffsetEnd > -1) &&  ownAutotrackMaxOffsetEnd != source.ownAutotrackMaxOffsetEnd
			|| (ownAutotrackMaxOffsetNow > -1) != (source.ownAutotrackMaxOffsetNow > -1)
			|| (ownAutotrackMaxOffsetNow > -1) &&  ownAutotrackMaxOffsetNow != source.ownAutotrackMaxOffsetNow
			|| (ownAutotrackMinDate > -1) != (source.ownAutotrackMinDate > -1)
			|| (ownAutotrackMinDate > -1) &&  ownAutotrackMinDate != source.ownAutotrackMinDate
			|| ownAutotrackIgnoreLimitSelfViewing != source.ownAutotrackIgnoreLimitSelfViewing;
	}
	
	/**
	 * Only keys that are present and not JSON null overwrite the constructor defaults, so a
	 * missing key leaves its limit at -1 or its flag at false. Numbers are read with getLong,
	 * which throws JSONException if the value can't be read as a number.
	 */
	public static AutotrackSettings fromJson(JSONObject json) throws JSONException{
		AutotrackSettings result = new AutotrackSettings();
		if(json.has("FRIEND_AUTOTRACK_MAX_OFFSET_END") && !json.isNull("FRIEND_AUTOTRACK_MAX_OFFSET_END")){
			result.friendAutotrackMaxOffsetEnd = json.getLong("FRIEND_AUTOTRACK_MAX_OFFSET_END");
		}
		if(json.has("FRIEND_AUTOTRACK_MAX_OFFSET_NOW") && !json.isNull("FRIEND_AUTOTRACK_MAX_OFFSET_NOW")){
			result.friendAutotrackMaxOffsetNow = json.getLong("FRIEND_AUTOTRACK_MAX_OFFSET_NOW");
		}
		if(json.has("FRIEND_AUTOTRACK_MIN_DATE") && !json.isNull("FRIEND_AUTOTRACK_MIN_DATE")){
			result.friendAutotrackMinDate = json.getLong("FRIEND_AUTOTRACK_MIN_DATE");
		}
		if(json.has("FRIEND_AUTOTRACK_IGNORE_LIMIT_OWN_TRACK") && !json.isNull("FRIEND_AUTOTRACK_IGNORE_LIMIT_OWN_TRACK")){
			// The flag is fetched as text and given to Boolean.parseBoolean, so only "true" in any
			// letter case yields true; any other text yields false.
			result.friendAutotrackIgnoreLimitOwnTrack = Boolean.parseBoolean(json.getString("FRIEND_AUTOTRACK_IGNORE_LIMIT_OWN_TRACK"));
		}
		
		if(json.has("OWN_AUTOTRACK_MAX_OFFSET_END") && !json.isNull("OWN_AUTOTRACK_MAX_OFFSET_END")){
			result.ownAutotrackMaxOffsetEnd = json.getLong("OWN_AUTOTRACK_MAX_OFFSET_END");
		}
		if(json.has("OWN_AUTOTRACK_MAX_OFFSET_NOW") && !json.isNull("OWN_AUTOTRACK_MAX_OFFSET_NOW")){
			result.ownAutotrackMaxOffsetNow = json.getLong("OWN_AUTOTRACK_MAX_OFFSET_NOW");
		}
		if(json.has("OWN_AUTOTRACK_MIN_DATE") && !json.isNull("OWN_AUTOTRACK_MIN_DATE")){
			result.ownAutotrackMinDate = json.getLong("OWN_AUTOTRACK_MIN_DATE");
		}
		if(json.has("OWN_AUTOTRACK_IGNORE_LIMIT_SELF_VIEWING") && !json.isNull("OWN_AUTOTRACK_IGNORE_LIMIT_SELF_VIEWING")){
			result.ownAutotrackIgnoreLimitSelfViewing = Boolean.parseBoolean(json.getString("OWN_AUTOTRACK_IGNORE_LIMIT_SELF_VIEWING"));
		}
		return result;
	}
	
	/**
	 * Uses Object.clone's field-by-field copy. Every field is a primitive, so the clone shares no
	 * state with the original.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
	/**
	 * Wraps clone so callers need not handle the checked exception. If clone throws, the error is
	 * logged and null is returned.
	 */
	public AutotrackSettings copy(){
		AutotrackSettings copy = null;
		try {
			copy = (AutotrackSettings)this.clone();
		} catch (CloneNotSupportedException e) {
			AppLogger.logError("createCopy", e);
		}
		
		return copy;
	}
}
