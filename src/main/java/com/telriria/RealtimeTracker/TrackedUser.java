package com.telriria.RealtimeTracker;

import android.graphics.Bitmap;

/**
 * The position is the last track point, lastPoint. The icon anchor comes with the icon answer
 * (iconAnchorX, iconAnchorY in bitmap pixels) and starts at -1, which centres the icon.
 */
public class TrackedUser  {
	public long userId;
	public String username;
	public String nickname;
	/** Set from the icon answer's hasIcon. */
	public boolean hasIcon;
	public boolean ownUserAuthRequestGranted;
	
	public long lastSeen;
	public long batteryAgeSec;
	/**
	 * Icon anchor x
	 */
	public double iconAnchorX=-1;
	/**
	 * Icon anchor y
	 */
	public double iconAnchorY=-1;
	public int batteryLevel=-1;
	public boolean visible;
	/**
	 * Null means the charging state is not known yet. It is distinct from false.
	 */
	public Boolean charging=null;
	/**
	 * Float.MIN_VALUE is the smallest positive float, not a negative number.
	 */
	public float batteryTemperature=Float.MIN_VALUE;
	public TrackPoint lastPoint;
	public long lastPointReceivedAt;
	public long batteryReceivedAt;
	
	public TrackPointList trackPoints;
	
	public
	TrackConfig trackConfig;
	protected Bitmap avatar;
	
	public TrackedUser(){
		this.trackPoints=new TrackPointList();
	}
}
