/*
 * Sets the picked hour and minute on the fragment's shared calendar, keeping its date, and hands
 * the resulting Date to the fragment's callback.
 */
package com.telriria.RealtimeTracker;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
	final DateTimePickerFragment fragment;
	
	TimePickerListener(DateTimePickerFragment fragment){
		this.fragment=fragment;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// HOUR_OF_DAY takes 0 to 23, which matches the 24-hour picker the fragment opens.
		this.fragment.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		this.fragment.calendar.set(Calendar.MINUTE, minute);
		
		this.fragment.callback.onDateChosen(this.fragment.calendar.getTime());
	}
}
