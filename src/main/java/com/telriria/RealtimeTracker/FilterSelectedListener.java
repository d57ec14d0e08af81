/*
 * Shows the input panel for the filter chosen in the spinner: all filter views are hidden first,
 * then the container and the one view for the picked filter are made visible.
 */
package com.telriria.RealtimeTracker;

import android.view.View;
import android.widget.AdapterView;

// Listener for filter selection from the spinner — updates displayed filter input views
class FilterSelectedListener implements AdapterView.OnItemSelectedListener {
    FilterSelectedListener(TrackConfigActivity activity) {
        this.activity = activity;
    }

    final TrackConfigActivity activity;

    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        this.activity.hideFilterViews();
        // The spinner position is taken as the enum ordinal, so the spinner items must be in
        // TrackFilter declaration order; position 3 gives NoFilter.
        TrackFilter trackFilter = TrackFilter.values()[position];
        this.activity.filterInputContainer.setVisibility(View.VISIBLE);
        switch (trackFilter) {
            // NoFilter hides the whole input container, which was made visible just above, and
            // shows only noFilterView.
            case NoFilter:
                this.activity.filterInputContainer.setVisibility(View.GONE);
                this.activity.noFilterView.setVisibility(View.VISIBLE);
                break;
            case Trackoffset:
                this.activity.trackOffsetView.setVisibility(View.VISIBLE);
                break;
            case Timeoffset:
                this.activity.timeOffsetView.setVisibility(View.VISIBLE);
                break;
            case AbsoluteDate:
                this.activity.absoluteDateView.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    public void onNothingSelected(AdapterView adapterView) {
    }
}
