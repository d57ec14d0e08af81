/*
 * A plain pair of a label string and an integer count, with public fields and no behaviour.
 */
package com.telriria.RealtimeTracker;

public class NumberedLabel {

	public String label;
	public int count;
}
