package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Zooms the map in, then refreshes the panel so it reflects the change.
 */
class ClearClickListener implements View.OnClickListener {
    final GoogleMapActivity mapActivity;

    ClearClickListener(GoogleMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        this.mapActivity.mapManager.zoomIn2();
        this.mapActivity.refreshPanel();
    }
}
