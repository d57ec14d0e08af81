/*
 * Button handler that zooms the map in through the map manager and then shows the map activity's
 * transparent panel again.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final GenericMapActivity mapActivity;

    ClearClickListener(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        this.mapActivity.mapManager.zoomIn();
        this.mapActivity.showTransparentPanel();
    }
}
