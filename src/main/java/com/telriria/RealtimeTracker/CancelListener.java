package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

/**
 * Saves the display options when the dialog is cancelled, so values already changed in Configuration2
 * persist.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    final GenericMapActivity mapActivity;

    CancelListener(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Configuration2.saveDisplayOptions();
    }
}
