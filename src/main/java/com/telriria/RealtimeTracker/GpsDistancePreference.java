/*
 * An edit-text preference for the minimum GPS distance, stored as an int number of meters. It is
 * shown and entered in yards when Configuration2.unit is Imperial. getText converts the stored
 * meters to yards for display, and setText converts entered yards back to meters. persistString
 * and getPersistedString store the value with persistInt and getPersistedInt, and the title and
 * dialog title show the current unit.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.util.AttributeSet;

public class GpsDistancePreference extends SafeEditTextPreference {

	Context context;
	
	public GpsDistancePreference(Context context) {
		super(context);
		this.context = context;
	}
	
	public GpsDistancePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public GpsDistancePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	public String getText() {
		// Re-reads the title each time so that it follows a change of unit.
		setDialogTitle(getDialogTitle());
		
		String str = super.getText();
		int i = 0;
		if (str != null && str.length() > 0) {
			try {
				i = Integer.valueOf(str);
			}catch(Exception e) {}
			if (i > 0 && Configuration2.unit == DistanceUnit.Imperial) {
				// Meters to yards: for example, 100 m becomes 109.36, which rounds to 109.
				i = (int) Math.round(i * 1.0936133);
			}
		}
		
		// Zero, negative or unreadable values show as an empty field.
		return i > 0 ? String.valueOf(i) : "";
	}
	
	@Override
 	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
 		if (restorePersistedValue) {
 			// A restore takes the value from Configuration2.minGPSDistanceMeters, not from the
 			// preference store.
 			super.setText(String.valueOf(Configuration2.minGPSDistanceMeters));
 		} else {
 			super.onSetInitialValue(restorePersistedValue, defaultValue);
 		}
 	}
	
	@Override
 	public void setText(String text) {

		int i = Configuration2.minGPSDistanceMeters;
		if (text != null && text.length() > 0) {
			try {
				i = Integer.valueOf(text);
			}catch(Exception e) {
				
			}
		}
		else {
			// An empty entry means 0, while an unreadable entry keeps the current configured
			// distance.
			i = 0;
		}
		
		// the text is in yards when using imperial units: stored in meters
 		super.setText(i > 0 && Configuration2.unit == DistanceUnit.Imperial ? String.valueOf((int) Math.round(i * 0.9144)) : String.valueOf(i));
 	}
	
	@Override
 	protected String getPersistedString(String defaultReturnValue) {
 		int i = getPersistedInt(0);
 		return String.valueOf(i);
 	}
	
	@Override
 	protected boolean persistString(String value) {

		int i = Configuration2.minGPSDistanceMeters;
		if (value != null && value.length() > 0) {
			try {
				i = Integer.valueOf(value);
			}catch(Exception e) {
				
			}
		}
		else {
			i = 0;
		}
		
 		return persistInt(i);
 	}
	
	@Override
	protected boolean callChangeListener(Object newValue) {
		// Every value is accepted without asking a change listener.
		return true;
	}
	
	@Override
	public CharSequence getDialogTitle() {
		return String.format("Minimum distance [%s]", Configuration2.unit == DistanceUnit.Imperial ? "yards" : "meters");
	}
	
	@Override
	public CharSequence getTitle() {
		return String.format("Min. distance [%s]", Configuration2.unit == DistanceUnit.Imperial ? "yards" : "meters");
	}
}
