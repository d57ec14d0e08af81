package com.telriria.RealtimeTracker;

import java.util.Calendar;
import java.util.Date;

// Callback — invoked by DateTimePickerFragment when the user picks a date.
// Merges the chosen date with the existing time (hour/minute) so the full
// date-time value is preserved, then passes it to setTrackStartDate().
class DatePickedListener implements DateCallback {
    DatePickedListener(DatePickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    final DatePickerClickListener clickListener;

    // Called when the user selects a date in the DatePicker
    public void onDateChosen(Date date) {
        // With no earlier start date the picked Date is kept whole, including its time fields.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date); // set the new date part
        // Preserve the existing time-of-day if a start date was already set
        if (this.clickListener.activity.trackStartCalendar != null) {
            calendar.set(Calendar.HOUR_OF_DAY, this.clickListener.activity.trackStartCalendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, this.clickListener.activity.trackStartCalendar.get(Calendar.MINUTE));
        }
        // A new Calendar replaces the field and the old one is not changed. The time picker reads
        // this merged value next.
        this.clickListener.activity.trackStartCalendar = calendar;
        this.clickListener.activity.setTrackStartDate(this.clickListener.activity.trackStartCalendar.getTime());
    }
}
