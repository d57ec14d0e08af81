/*
 * User-selectable wake lock policy, each value carrying a stored integer code and a display label.
 */
package com.telriria.RealtimeTracker;

public enum WakeMode implements ValueLabel {

	None(0, "No Wake Lock"),
	NoSleepOnGPS(1,"No deep sleep on active GPS"),
	NeverSleep(2,"Never deep sleep"),
	ScreenAlwaysOn(3,"Screen always on");
	
	private int code;
	private String label;
	
	private WakeMode(int code, String label) {
		this.code=code;
		this.label=label;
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
	 * Linear search by code; an unknown code returns defaultType, so fromCode(7, None) gives None.
	 */
	public static WakeMode fromCode(int code, WakeMode defaultType) {
		for( WakeMode mode : WakeMode.values() ) {
			if( mode.code==code ){
				return mode;
			}
		}
		return defaultType;
	}
	
	
}
