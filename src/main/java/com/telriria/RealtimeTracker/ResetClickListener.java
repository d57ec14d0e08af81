package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Zooms the map out, then shows the transparent panel again.
 */
class ResetClickListener implements View.OnClickListener {
    final GenericMapActivity mapActivity;

    ResetClickListener(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        this.mapActivity.mapManager.zoomOut();
        this.mapActivity.showTransparentPanel();
    }
}
