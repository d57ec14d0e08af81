package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

/**
 * Cancelling this dialog needs no action.
 */
class EmptyCancelListener implements DialogInterface.OnCancelListener {
    final GoogleMapActivity mapActivity;

    EmptyCancelListener(GoogleMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
