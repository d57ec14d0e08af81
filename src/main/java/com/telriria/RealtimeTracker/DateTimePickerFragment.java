/*
 * Dialog fragment that shows a date picker or a time picker, chosen by the "dialog_id" argument,
 * and seeds it from the argument bundle. Both pickers' listeners update the one Calendar held
 * here, so a date chosen and then a time chosen combine into a single value delivered to the same
 * callback.
 */
package com.telriria.RealtimeTracker;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class DateTimePickerFragment extends android.app.DialogFragment {
	final public int pickerType=3;
	final DateCallback callback;
	Calendar calendar;
	
	public DateTimePickerFragment(DateCallback callback){
		this.callback=callback;
		// The calendar starts at the current moment, so picking only a time keeps today's date.
		// Seconds and milliseconds are zeroed so delivered values fall on whole minutes.
		this.calendar=Calendar.getInstance();
		this.calendar.set(Calendar.SECOND, 0);
		this.calendar.set(Calendar.MILLISECOND, 0);
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog=null;
		Bundle bundle=this.getArguments();
		
		// Arguments must be set before the dialog is created; an id other than 1 or 2 leaves the
		// dialog null.
		switch(bundle.getInt("dialog_id")){
			case 1:
				dialog = new DatePickerDialog(this.getActivity(), new DatePickerListener(this),
					bundle.getInt("year"), bundle.getInt("month"),
					bundle.getInt("day"));
				break;
			case 2:
				dialog=new TimePickerDialog(this.getActivity(), new TimePickerListener(this), 
					bundle.getInt("hour"), bundle.getInt("minute"), true);
		}
		
		return dialog;
	}
}
