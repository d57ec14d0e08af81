/*
 * Defines the three connection control modes, each carrying a stored integer value and a display
 * label. fromValue maps a stored integer back to its mode.
 */
package com.telriria.RealtimeTracker;

public enum ConnectionControlMode implements ValueLabel {

	Disabled(0, "Disabled"), 
	OnDemand(1, "On Demand"), 
	OnGpsSuspend(2, "On GPS Suspend");
		
	private ConnectionControlMode(int value, String label) {
		this.value = value;
		this.label = label;
	}
	
	private int value;
	private String label;
	
	@Override
	public int getValue()
	{
		return value;
	}
	
	@Override
	public String getLabel()
	{
		return label;
	}
	
	/**
	 * Scans values() in order; a value with no matching mode, such as 7, returns defaultValue,
	 * which may be null.
	 */
	public static ConnectionControlMode fromValue(int value, ConnectionControlMode defaultValue)
	{
		for(ConnectionControlMode mode : ConnectionControlMode.values())
		{
			if(mode.value == value)
			{
				return mode;
			}
		}
		
		return defaultValue;
	}
	
}
