package com.telriria.RealtimeTracker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Toast;

/**
 * Text preference stored as a float. A blank input maps to emptyValue, and a missing value maps to
 * defaultValue.
 */
public class EditFloatPreference extends SafeEditTextPreference {
	float minValue = -Float.MAX_VALUE;
	float maxValue = Float.MAX_VALUE;
	float defaultValue = 0;
	float emptyValue = 0;
	Context context;
	public EditFloatPreference(Context context) {
		super(context);
		this.context = context;
	}
	public EditFloatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditFloatPreference);
		minValue = a.getFloat(R.styleable.EditFloatPreference_minValue, -Float.MAX_VALUE);
		maxValue = a.getFloat(R.styleable.EditFloatPreference_maxValue, Float.MAX_VALUE);
		emptyValue = a.getFloat(R.styleable.EditFloatPreference_emptyValue, 0);
		a.recycle();
		this.context = context;
	}
	public EditFloatPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditFloatPreference);
		minValue = a.getFloat(R.styleable.EditFloatPreference_minValue, -Float.MAX_VALUE);
		maxValue = a.getFloat(R.styleable.EditFloatPreference_maxValue, Float.MAX_VALUE);
		emptyValue = a.getFloat(R.styleable.EditFloatPreference_emptyValue, 0);
		a.recycle();
		this.context = context;
	}

	@Override
	protected String getPersistedString(String defaultReturnValue)
	{
		// Reads float storage and ignores defaultReturnValue.
		float persistedValue = getPersistedFloat(defaultValue);
		return String.valueOf(persistedValue);
	}
	
	@Override
	protected boolean persistString(String value)
	{
		// null stores defaultValue and blank text stores emptyValue. Other text must parse as a
		// float.
		if (value == null) {
			value = String.valueOf(defaultValue);
		} else if (value.trim().length() == 0) {
			value = String.valueOf(emptyValue);
		}
		return persistFloat(Float.valueOf(value));
	}

	@Override
	public String getText()
	{
		String fullText = super.getText();
		
		float value = defaultValue;
		
		if (fullText != null) {
			try {
				fullText = fullText.trim();
				if (fullText.length()==0) { value = emptyValue; }
				else { value = Float.valueOf(fullText); }
			} catch (Exception ex) {
				// do nothing
			}
		}
		// A negative emptyValue appears as a blank field. For example, with emptyValue -1, a
		// stored -1 shows "", and saving "" stores -1 again.
		if (value == emptyValue && !(value>=0))
		{
			return "";
		}
		return String.valueOf(value);
	}
	
	/**
	 * Checks the edit box text, not newValue. Blank is always accepted without a range check.
	 * Limits are inclusive, and unparsable text is rejected without a message.
	 */
	@Override
	protected boolean callChangeListener(Object newValue) {
        float f;
        try {
	        if (getEditText().getText().toString().trim().length() == 0) {
		        f = emptyValue;        	
	        }
	        else {
		        f = Float.parseFloat(getEditText().getText().toString());
		        if (f > maxValue) {
                    Toast.makeText(context, "Maximum allowed value is "+maxValue, Toast.LENGTH_SHORT).show();
			        return false;
		        }
		        if (f < minValue) {
                    Toast.makeText(context, "Minimum allowed value is "+minValue, Toast.LENGTH_SHORT).show();
			        return false;
		        }
	        }
        } catch (Exception ex) {
        	return false;
        }
	        
        return true;
	}
}
