/*
 * Applies one checked or unchecked item of the display options dialog to Configuration2 and
 * redraws the map. Item 0 is traffic, which is also pushed to the map manager. Items 1 to 3 are
 * own track, friend tracks and accuracy circles; any other index only redraws.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final GenericMapActivity mapActivity;

    MultiChoiceListener(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean z) {
        switch (i) {
            case 0:
                Configuration2.displayTraffic = z;
                this.mapActivity.mapManager.setGoogleTraffic(z);
                break;
            case 1:
                Configuration2.displayOwnTrack = z;
                break;
            case 2:
                Configuration2.displayFriendTracks = z;
                break;
            case 3:
                Configuration2.displayAccuracyCircles = z;
                break;
        }
        this.mapActivity.mapManager.redraw();
    }
}
