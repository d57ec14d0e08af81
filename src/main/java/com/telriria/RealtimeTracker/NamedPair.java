package com.telriria.RealtimeTracker;

/**
 * Pair with key and value
 */
public class NamedPair {
	public String key;
	public String value;
	/**
	 * Both fields are public and mutable and are stored as given.
	 */
	public NamedPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
