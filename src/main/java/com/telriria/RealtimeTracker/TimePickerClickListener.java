/*
 * Opens a time picker dialog filled with the hour and minute of the track start time, or the
 * current time when none is set. The result returns through TimePickedListener.
 */
package com.telriria.RealtimeTracker;

import android.os.Bundle;
import android.view.View;

import java.util.Calendar;

// Click listener for the time picker button — opens DateTimePickerFragment with a TimePicker.
class TimePickerClickListener implements View.OnClickListener {
    public void onClick(View view) {
        DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment(new TimePickedListener(this));
        Bundle bundle = new Bundle();
        bundle.putInt("dialog_id", 2); // dialog_id 2 = time picker
        Calendar calendar = this.activity.trackStartCalendar;
        if (calendar == null)
            calendar = Calendar.getInstance();
        // HOUR_OF_DAY gives the 24-hour value, so 2 pm is passed as 14.
        bundle.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("minute", calendar.get(Calendar.MINUTE));
        dateTimePickerFragment.setArguments(bundle);
        dateTimePickerFragment.show(this.activity.getFragmentManager(), "dialog");
    }

    TimePickerClickListener(TrackConfigActivity activity) {
        this.activity = activity;
    }

    final TrackConfigActivity activity;
}
