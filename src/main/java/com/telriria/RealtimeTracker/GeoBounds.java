/*
 * Holds a box between a south-west and a north-east corner, plus an inverse flag, and converts it
 * to and from JSON. Each setter stores the value twice, as degrees in a double and as an int
 * scaled by one million, so the E6 getters match the doubles only when values go through the
 * setters. fromJson sets only the keys that are present and leaves the rest at zero or false,
 * while toJson always writes all five keys.
 */
package com.telriria.RealtimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoBounds {
	private int swLatE6, swLonE6, neLatE6, neLonE6;
	private double neLon, neLat, swLon, swLat;
	private boolean inverse;
	
	

	public double getSwLat() {
		return this.swLat;
	}

	public void setSwLat(double value) {
		this.swLat = value;
		// The cast truncates toward zero, so 48.1234567 gives 48123456 and any fraction below one
		// millionth is lost.
		this.swLatE6 = (int) (1000000 * value);
	}

	public double getSwLon() {
		return this.swLon;
	}

	public void setSwLon(double value) {
		this.swLon = value;
		this.swLonE6 = (int) (1000000 * value);
	}

	public double getNeLat() {
		return this.neLat;
	}

	public void setNeLat(double value) {
		this.neLat = value;
		this.neLatE6 = (int) (1000000 * value);
	}

	public double getNeLon() {
		return this.neLon;
	}

	public void setNeLon(double value) {
		this.neLon = value;
		this.neLonE6 = (int) (1000000 * value);
	}

	public void setInverse(boolean value) {
		this.inverse = value;
	}

	public int getSwLatE6() {
		return swLatE6;
	}

	public int getSwLonE6() {
		return swLonE6;
	}

	public int getNeLatE6() {
		return neLatE6;
	}

	public int getNeLonE6() {
		return neLonE6;
	}

	public boolean isInverse() {
		return inverse;
	}
	
	public static GeoBounds fromJson(JSONObject object) throws JSONException{
		GeoBounds box = new GeoBounds();
		if(object.has("swLat")){
			box.setSwLat(object.getDouble("swLat"));
		}
		if(object.has("swLon")){
			box.setSwLon(object.getDouble("swLon"));
		}
		if(object.has("neLat")){
			box.setNeLat(object.getDouble("neLat"));
		}
		if(object.has("neLon")){
			box.setNeLon(object.getDouble("neLon"));
		}
		if(object.has("inverse")){
			box.setInverse(object.getBoolean("inverse"));
		}		
		return box;
	}
	
	public JSONObject toJson() throws JSONException{
		JSONObject object = new JSONObject();
		object.put("swLat", swLat);
		object.put("swLon", swLon);
		object.put("neLat", neLat);
		object.put("neLon", neLon);
		object.put("inverse", inverse);
		return object;
	}
}
