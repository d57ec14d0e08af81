package com.telriria.RealtimeTracker;

import android.view.View;

// Click listener for the save button of the track configuration screen.
class SaveConfigClickListener implements View.OnClickListener {
    SaveConfigClickListener(TrackConfigActivity activity) {
        this.activity = activity;
    }

    final TrackConfigActivity activity;

    public void onClick(View view) {
        this.activity.saveConfig();
    }
}
