package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Opens the options from the map screen.
 */
class ShowOptionsClickListener implements View.OnClickListener {
    final GoogleMapActivity mapActivity;

    ShowOptionsClickListener(GoogleMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        this.mapActivity.showOptions();
    }
}
