package com.telriria.RealtimeTracker;

/**
 * Plain holder with public fields; both start as null.
 */
public class TrackEntry {

	public String title;

	public AllowedUsers media;
	
}
