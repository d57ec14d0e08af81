/*
 * Builds help text explaining each track filter option and opens the help activity with it.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

// Click listener for the "help" button next to the filter selector
class FilterHelpClickListener implements View.OnClickListener {
    FilterHelpClickListener(TrackConfigActivity activity) {
        this.activity = activity;
    }

    final TrackConfigActivity activity;

    public void onClick(View view) {
        // Labels are read from TrackFilter.getLabel, so renaming a filter label also changes the
        // heading shown here; the order matches the enum except that NoFilter is listed last.
        String helpText = "Which filter would you like to use?\n\n- " + TrackFilter.Trackoffset.getLabel() + ":\n"
                + "The most recent track points are visible. Example: If you enter \"30\" into the minute box the last 30 minutes of a track will be visible (independent of the viewing time).\n\n- "
                + TrackFilter.Timeoffset.getLabel() + ":\n"
                + "Track points younger than the configured age are visible. Example: If you enter \"24\" into the hour box only track points created in the last 24 hours will be visible. One day later these track points won't be visible anymore.\n\n- "
                + TrackFilter.AbsoluteDate.getLabel() + ":\n"
                + "Only track points created after the configured start time are visible.\n\n- "
                + TrackFilter.NoFilter.getLabel() + ":\n"
                + "Tracks are displayed without any filtering. This is the default option.";
        // The activity is the context the help screen is started from.
        ContextHelpActivity.startHelpActivity(this.activity, helpText);
    }
}
