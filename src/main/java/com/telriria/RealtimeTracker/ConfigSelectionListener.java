/*
 * Forwards each spinner selection to the activity's applySelectedConfig without passing which
 * position was picked.
 */
package com.telriria.RealtimeTracker;

import android.view.View;
import android.widget.AdapterView;

// Listener for a spinner selection — applies the selected configuration
class ConfigSelectionListener implements AdapterView.OnItemSelectedListener {
    ConfigSelectionListener(TrackConfigActivity activity) {
        this.activity = activity;
    }

    final TrackConfigActivity activity;

    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        this.activity.applySelectedConfig();
    }

    /**
     * Clearing the selection leaves the current configuration as it is.
     */
    public void onNothingSelected(AdapterView adapterView) {
    }
}
