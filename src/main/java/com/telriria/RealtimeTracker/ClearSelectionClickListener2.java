/*
 * Button handler that calls the map manager's followUser with null when clicked; the view argument
 * is ignored.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class ClearSelectionClickListener2 implements View.OnClickListener {
    final GenericMapActivity mapActivity;

    ClearSelectionClickListener2(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        this.mapActivity.mapManager.followUser(null);
    }
}
