package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

/**
 * Saves the display options when the dialog is cancelled, so values already changed in ConfigStore
 * persist.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    final GoogleMapActivity mapActivity;

    CancelListener(GoogleMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        ConfigStore.saveDisplayOptions();
    }
}
