/*
 * After the base class accepts a value, also rejects any non-negative entry when MoveMonitor
 * reports no sensor, so on such devices only blank or negative values pass.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

public class MoveMonitorEditIntegerPreference extends EditIntegerPreference {

	Context context;

	public MoveMonitorEditIntegerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public MoveMonitorEditIntegerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	@Override
	protected boolean callChangeListener(Object newValue) {
		boolean accepted= super.callChangeListener(newValue);
		// Reads the edit field, not newValue: "5" with no sensor shows a toast and returns false,
		// "-1" is accepted, and unparsable text is rejected.
		if (accepted) try {
			if (getEditText().getText().toString().trim().length()>0 && 
				Integer.parseInt(getEditText().getText().toString())>=0 && !MoveMonitor.hasSensor(context)) {
				Toast.makeText(context, "This preference is not supported on your device.", Toast.LENGTH_SHORT).show();
				accepted=false;
			}
		} catch (Exception e) {
			accepted=false;
		}
		return accepted;
	}
	
	
}
