package com.telriria.RealtimeTracker;

/**
 * Indicates which map is used
 */
public enum MapType {
	/**
	 * In transferCenter, Google zoom levels count one higher than the other two.
	 */
	Google,
	OSM,
	Mapsforge
}
