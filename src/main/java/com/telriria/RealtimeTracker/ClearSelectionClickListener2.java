package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Passes no user to the map manager.
 */
class ClearSelectionClickListener2 implements View.OnClickListener {
    final GenericMapActivity mapActivity;

    ClearSelectionClickListener2(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        // The cast picks the TrackedUser overload of updateUser for a null argument.
        this.mapActivity.mapManager.updateUser((TrackedUser) null);
    }
}
