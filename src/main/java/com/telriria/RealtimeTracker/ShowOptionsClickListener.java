package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Opens the options from the map screen.
 */
class ShowOptionsClickListener implements View.OnClickListener {
    final GenericMapActivity mapActivity;

    ShowOptionsClickListener(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        this.mapActivity.syncFullscreenWithTabs();
    }
}
