package com.telriria.RealtimeTracker;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Common base of the text preferences that store numbers (EditIntegerPreference,
 * EditFloatPreference, GpsDistancePreference, GpsUpdateIntervalPreference).
 */
public class SafeEditTextPreference extends EditTextPreference {

	public SafeEditTextPreference(Context context) {
		super(context);
	}

	public SafeEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SafeEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
