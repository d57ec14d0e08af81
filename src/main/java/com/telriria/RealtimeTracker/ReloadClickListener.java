package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Button handler that closes the map activity's private regions panel.
 */
class ReloadClickListener implements View.OnClickListener {
    final GenericMapActivity mapActivity;

    ReloadClickListener(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        this.mapActivity.hidePrivateRegionsPanel();
    }
}
