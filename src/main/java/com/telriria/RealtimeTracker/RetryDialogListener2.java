/*
 * Dialog button handler that posts RetryRunnable2 to the UI thread, which calls openSettings(true)
 * on the map activity; the dialog itself is not touched.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class RetryDialogListener2 implements DialogInterface.OnClickListener {
    final GenericMapActivity mapActivity;

    RetryDialogListener2(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.mapActivity.runOnUiThread(new RetryRunnable2(this));
    }
}
