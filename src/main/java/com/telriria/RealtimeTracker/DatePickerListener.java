/*
 * Writes the picked year, month and day into the fragment's shared calendar, keeping its time
 * fields, and passes the resulting Date to the fragment's callback.
 */
package com.telriria.RealtimeTracker;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	final DateTimePickerFragment fragment;
	
	DatePickerListener(DateTimePickerFragment fragment){
		this.fragment=fragment;
	}

	@Override
	public
	void onDateSet(DatePicker view, int year, int month, int day) {
		this.fragment.calendar.set(Calendar.YEAR, year);
		// The month is zero-based as DatePicker delivers it, which matches Calendar.MONTH, so it
		// is stored unchanged.
		this.fragment.calendar.set(Calendar.MONTH, month);
		this.fragment.calendar.set(Calendar.DAY_OF_MONTH, day);
		
		this.fragment.callback.onDateChosen(this.fragment.calendar.getTime());
		
	}
}
