package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Zooms the map out, then refreshes the panel so it reflects the change.
 */
class ResetClickListener implements View.OnClickListener {
    final GenericMapActivity mapActivity;

    ResetClickListener(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        this.mapActivity.mapManager.zoomOut();
        this.mapActivity.clearTrack();
    }
}
