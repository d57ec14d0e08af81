/*
 * Dialog button handler that cancels the dialog it belongs to; the stored map activity is not used
 * by the click.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class CancelDialogClick implements DialogInterface.OnClickListener {
    final GenericMapActivity mapActivity;

    CancelDialogClick(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
