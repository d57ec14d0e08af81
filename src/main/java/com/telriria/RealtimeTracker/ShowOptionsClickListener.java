package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Cycles the map screen through its tab and fullscreen states.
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
