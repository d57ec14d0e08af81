/*
 * Opens the help activity with fixed text explaining the two track choices: the user's own track
 * as friends see it, and friends' tracks as the user sees them.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

// Click listener for the "help" button next to the track type selector
class TracksHelpClickListener implements View.OnClickListener {
    TracksHelpClickListener(TrackConfigActivity activity) {
        this.activity = activity;
    }

    final TrackConfigActivity activity;

    public void onClick(View view) {
        ContextHelpActivity
                .startHelpActivity(this.activity,
                        "Which tracks would you like to configure?\n\n- Own track visible to others:\nChoose this option if you would like to configure how your own track is displayed on your friends' maps.\n\n- Friends' tracks visible to you:\nChoose this option if you would like to configure how your friends' tracks are displayed on your own map.");
    }
}
