/*
 * Contract for items that expose an integer value and a display label, as AccuracyLevel does.
 */
package com.telriria.RealtimeTracker;

public interface ValueLabel {
	public int getValue(); 
	public String getLabel();
}
