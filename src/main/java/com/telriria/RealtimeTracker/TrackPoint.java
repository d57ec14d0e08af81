package com.telriria.RealtimeTracker;

import org.osmdroid.util.GeoPoint;

public class TrackPoint {
	public double longitude;
	public double latitude;
	public double altitude = -1;
	public double accuracy = -1;
	public double speed = -1;
	public float bearing = -1;
	public long sendTime;
	public long serverTime;
	public long clientTime;
	public long locFixTime;
	public boolean sent = false;
	/** The server's id of this point; 0 for a point not from the server. */
	public long id;
	public String provider;
	public org.a.b.b_2 location;
	public com.google.android.maps.GeoPoint gmsGeoPoint;
	public GeoPoint geoPoint;
	private float cachedMercatorScale = 1;
	private double cachedLatitude = -1;
	
	/**
	 * Scale is 1/cos(latitude), e.g. 2.0 at 60°. It is recomputed only when latitude differs from
	 * the last cached value.
	 */
	public float getMercatorScale(){
		//cache Mercator scale for performance
		if(cachedLatitude != latitude){
			cachedLatitude = latitude;
			cachedMercatorScale = (float) (1d/Math.cos(Math.toRadians(cachedLatitude)));
		}
		return cachedMercatorScale;
	}
}
