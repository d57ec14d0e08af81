package com.telriria.RealtimeTracker;

import java.util.EnumSet;

/**
 * Users allowed to access member's tracking (track their location)
 */
public enum AllowedUsers {
	/**
	 * The masks are single bits (1, 4, 8), so several levels fit in one int.
	 */
	MYSELF_ONLY(1, "Nobody but me"),
	ACCEPTED_USERS(4, "Accepted friends only"),
	GUESTS(8, "All users (incl. guests)");
	private String label;
	private int mask;
	
	private AllowedUsers(int mask, String label) {
		this.mask = mask;
		this.label = label;
	}
	
	public int getMask() {
		return mask;
	}
	
	/**
	 * Converts a mask to a set of allowed users
	 */
	public static EnumSet/*<AllowedUsers>*/ fromMask(int mask) {
		EnumSet set = EnumSet.noneOf(AllowedUsers.class);		
		for (AllowedUsers entry: AllowedUsers.values()) {
			// Example: fromMask(12) yields ACCEPTED_USERS and GUESTS, while mask 2 yields an empty
			// set.
			if ((entry.getMask() & mask) >0) 
				set.add(entry);
		}
		return set;		
	}
	
	/**
	 * Returns the label, so list widgets display it.
	 */
	public String toString() {
		return label;
	}
}
