/*
 * A list preference over AccuracyLevel that uses Sufficient as its default.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.util.AttributeSet;

public class GpsAccuracyPreference extends EnumListPreference {

	public GpsAccuracyPreference(Context context, AttributeSet attrs) {
		super(context, attrs, AccuracyLevel.Sufficient);
	}
	
	public GpsAccuracyPreference(Context context) {
		super(context, AccuracyLevel.Sufficient);
	}
}
