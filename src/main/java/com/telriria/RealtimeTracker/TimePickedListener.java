package com.telriria.RealtimeTracker;

import java.util.Calendar;
import java.util.Date;

// Callback — invoked by DateTimePickerFragment when the user picks a time.
// Merges the chosen time with the existing date fields so the full date-time
// value is preserved, then passes it to setTrackStartDate().
class TimePickedListener implements DateCallback {
    TimePickedListener(TimePickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    final TimePickerClickListener clickListener;

    // Called when the user selects a time in the TimePicker
    public void onDateChosen(Date date) {
        // With no earlier start date the picked Date is kept whole: its date, seconds and
        // milliseconds are not touched.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date); // set the new time-of-day part
        // Preserve the existing date components if a start date was already set
        if (this.clickListener.activity.trackStartCalendar != null) {
            // Only hour and minute from the picker survive. Year, month and day come from the
            // stored start.
            calendar.set(Calendar.YEAR, this.clickListener.activity.trackStartCalendar.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, this.clickListener.activity.trackStartCalendar.get(Calendar.MONTH));
            calendar.set(Calendar.DATE, this.clickListener.activity.trackStartCalendar.get(Calendar.DATE));
            // Clear seconds and milliseconds — not input by the user
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        this.clickListener.activity.trackStartCalendar = calendar;
        this.clickListener.activity.setTrackStartDate(this.clickListener.activity.trackStartCalendar.getTime());
    }
}
