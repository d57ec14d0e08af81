/*
 * Enumerates the two distance unit systems, each with a numeric code and a display label exposed
 * through ValueLabel.
 */
package com.telriria.RealtimeTracker;

public enum DistanceUnit implements ValueLabel {
	Imperial(0, "Imperial"), Metric(1, "Metric");

	private int code;
	private String label;

	private DistanceUnit(int _code, String _label) {
		code = _code;
		label = _label;
	}

	@Override
	public int getValue() {
		return code;
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * Scans the constants by code. An unknown code, such as 5, returns defaultValue unchanged.
	 */
	public static DistanceUnit fromCode(int code, DistanceUnit defaultValue) {
		for (DistanceUnit item : DistanceUnit.values()) {
			if (item.code == code) {
				return item;
			}
		}

		return defaultValue;
	}
}
