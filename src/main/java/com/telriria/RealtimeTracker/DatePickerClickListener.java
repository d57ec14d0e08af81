/*
 * Opens a date picker dialog filled with the current track start date, or today when none is set.
 * The chosen date comes back through DatePickedListener, which updates the activity.
 */
package com.telriria.RealtimeTracker;

import android.os.Bundle;
import android.view.View;

import java.util.Calendar;

// Click listener for the date picker button — opens DateTimePickerFragment with a DatePicker.
class DatePickerClickListener implements View.OnClickListener {
    public void onClick(View view) {
        DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment(new DatePickedListener(this));
        Bundle bundle = new Bundle();
        bundle.putInt("dialog_id", 1); // dialog_id 1 = date picker
        Calendar calendar = this.activity.trackStartCalendar;
        // The fallback to now only fills the dialog; trackStartCalendar stays null until a date is
        // chosen.
        if (calendar == null)
            calendar = Calendar.getInstance();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        // Calendar.DATE is the day of month, and MONTH is passed zero-based as Calendar returns
        // it, so March is 2.
        bundle.putInt("day", calendar.get(Calendar.DATE));
        dateTimePickerFragment.setArguments(bundle);
        dateTimePickerFragment.show(this.activity.getFragmentManager(), "dialog");
    }

    DatePickerClickListener(TrackConfigActivity activity) {
        this.activity = activity;
    }

    final TrackConfigActivity activity;
}
