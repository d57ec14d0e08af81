/*
 * Cancel listener with an empty body, so cancelling the dialog it is attached to triggers nothing
 * further.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {
    final GenericMapActivity mapActivity;

    EmptyCancelListener(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
