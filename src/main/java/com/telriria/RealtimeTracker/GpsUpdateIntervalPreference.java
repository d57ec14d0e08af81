/*
 * Stores a seconds value as an int preference instead of a string and shows zero, negative or
 * unset values as empty text. Before a change is accepted, callChangeListener checks the value in
 * milliseconds with the Configuration2 check picked by the settingKey XML attribute. If the check
 * passes, it writes the seconds through the matching Configuration2 setter. Blank input is read as
 * -1 throughout.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Toast;

public class GpsUpdateIntervalPreference extends SafeEditTextPreference {

	/**
	 * Read from the styleable attribute. It stays null with the one-argument constructor or when
	 * the attribute is missing, and null is handled like "gpsUpdateInterval".
	 */
	String settingKey=null;
	Context context;
	
	
	public GpsUpdateIntervalPreference(Context context) {
		super(context);
		this.context = context;
	}

	public GpsUpdateIntervalPreference(Context context,	AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.GpsUpdateIntervalPreference );
        settingKey = attributes.getString(R.styleable.GpsUpdateIntervalPreference_settingKey);
        attributes.recycle();
	}
	
	public GpsUpdateIntervalPreference(Context context,	AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.GpsUpdateIntervalPreference );
        settingKey = attributes.getString(R.styleable.GpsUpdateIntervalPreference_settingKey);
        attributes.recycle();
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// An unset value reads as -1 and becomes the text "-1", which getText then hides.
		return String.valueOf(getPersistedInt(-1));
	}

	@Override
	protected boolean persistString(String value) {
		// A null or empty string is stored as -1, the same value getPersistedString falls back to.
		return persistInt(Integer.valueOf(value==null || value.equals("")?"-1":value));
	}

	@Override
	public String getText() {
		// return default text for invalid values
		
		String text=super.getText();
		int currentValue=0;
		if (text!=null && text.length()>0) 
			try {
				currentValue=Integer.valueOf(text);
			} catch (Exception e) {
				currentValue=0;
		}
		
		// For example, "-1", "0" and "abc" all give "", while "30" gives "30".
		return currentValue> 0? String.valueOf(currentValue):"";
	}

	@Override
	protected boolean callChangeListener(Object newValue) {
		String error;
		try {
			if (newValue==null || ((String) newValue).trim().equals(""))
				newValue="-1";
			int gpsInterval=Integer.parseInt((String) newValue);
			// the value is multiplied by 1000, so it must stay below Integer.MAX_VALUE/1000
			if (gpsInterval>2147483)
				error="The maximum allowed value is 2147483";
			else {
				// Checks get milliseconds while setters get seconds: input "30" calls the check
				// with 30000 and then the setter with 30.
				if (settingKey==null || settingKey.equals("gpsUpdateInterval"))
					error=Configuration2.checkGpsUpdateInterval(gpsInterval*1000);
				else if (settingKey.equals("gpsUpdateIntervalOnViewers"))
					error=Configuration2.checkViewersUpdateInterval(gpsInterval*1000);
				else if (settingKey.equals("gpsUpdateIntervalSecOnCharging"))
					error=Configuration2.checkChargingUpdateInterval(gpsInterval*1000);
				else 
					error=null;
				// For any other key the error stays null, so the value is accepted with no setter
				// call.
				if (error==null)
					if (settingKey==null || settingKey.equals("gpsUpdateInterval"))
						Configuration2.setGpsUpdateIntervalSec(gpsInterval);
					else if (settingKey.equals("gpsUpdateIntervalOnViewers")) {
						Configuration2.setGpsUpdateIntervalSecOnViewers(gpsInterval);
					}
					else if (settingKey.equals("gpsUpdateIntervalSecOnCharging"))
						Configuration2.setGpsUpdateIntervalSecOnCharging(gpsInterval);					
			}
			// Only validation errors are shown. A parse failure sets error in the catch block and
			// returns false without a toast.
			if (error!=null)
				Toast.makeText(context, error, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			error=e.getMessage();
		}
		return error==null;
	}
	
	
}
