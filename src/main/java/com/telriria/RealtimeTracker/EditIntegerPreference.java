package com.telriria.RealtimeTracker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Toast;

/**
 * Text preference stored as an int, or as a long when useLong is set. A blank input maps to
 * emptyValue, and a missing value maps to defaultValue.
 */
public class EditIntegerPreference extends SafeEditTextPreference {
	int minValue = Integer.MIN_VALUE;
	int maxValue = Integer.MAX_VALUE;
	int defaultValue = 0;
	int emptyValue = 0;
	boolean useLong = false;
	Context context;
	public EditIntegerPreference(Context context) {
		super(context);
		this.context = context;
	}
	public EditIntegerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditIntegerPreference);
		minValue = a.getInt(R.styleable.EditIntegerPreference_minValue, Integer.MIN_VALUE);
		maxValue = a.getInt(R.styleable.EditIntegerPreference_maxValue, Integer.MAX_VALUE);
		emptyValue = a.getInt(R.styleable.EditIntegerPreference_emptyValue, 0);
		useLong = a.getBoolean(R.styleable.EditIntegerPreference_useLong, false);
		a.recycle();
		this.context = context;
	}
	public EditIntegerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditIntegerPreference);
		minValue = a.getInt(R.styleable.EditIntegerPreference_minValue, Integer.MIN_VALUE);
		maxValue = a.getInt(R.styleable.EditIntegerPreference_maxValue, Integer.MAX_VALUE);
		emptyValue = a.getInt(R.styleable.EditIntegerPreference_emptyValue, 0);
		useLong = a.getBoolean(R.styleable.EditIntegerPreference_useLong, false);
		a.recycle();
		this.context = context;
	}

	@Override
	protected String getPersistedString(String defaultReturnValue)
	{
		// The storage type must match what persistString writes, or the stored value is not read
		// back.
		long persistedValue;
		if (useLong) {
			persistedValue = getPersistedLong(defaultValue);
		}
		else {
			persistedValue = getPersistedInt(defaultValue);
		}
		return String.valueOf(persistedValue);
	}
	
	@Override
	protected boolean persistString(String value)
	{
		// null stores defaultValue and blank text stores emptyValue. Other text must parse as an
		// integer.
		if (value == null) {
			value = String.valueOf(defaultValue);
		} else if (value.trim().length() == 0) {
			value = String.valueOf(emptyValue);
		}
		if (useLong) {
			return persistLong(Long.valueOf(value));
		}
		else return persistInt(Integer.valueOf(value));
	}

	@Override
	public String getText()
	{
		String fullText = super.getText();
		
		int value = defaultValue;
		
		if (fullText != null) {
			try {
				fullText = fullText.trim();
				if (fullText.length()==0) { value = emptyValue; }
				else { value = Integer.valueOf(fullText); }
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
        int f;
        try {
	        if (getEditText().getText().toString().trim().length() == 0) {
		        f = emptyValue;        	
	        }
	        else {
		        f = Integer.parseInt(getEditText().getText().toString());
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
