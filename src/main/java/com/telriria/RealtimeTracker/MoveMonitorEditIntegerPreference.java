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
		boolean b= super.callChangeListener(newValue);
		if (b) try {
			if (getEditText().getText().toString().trim().length()>0 && 
				Integer.parseInt(getEditText().getText().toString())>=0 && !MoveMonitor.hasSensor(context)) {
				Toast.makeText(context, "This preference is not supported on your device.", Toast.LENGTH_SHORT).show();
				b=false;
			}
		} catch (Exception e) {
			b=false;
		}
		return b;
	}
	
	
}
