/*
 * Dialog button handler that shows a short toast saying the service start was canceled, using the
 * map activity as the toast context.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.widget.Toast;

class CanceledToastListener implements DialogInterface.OnClickListener {
    final GenericMapActivity mapActivity;

    CanceledToastListener(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Toast.makeText(this.mapActivity, "Service start canceled.", Toast.LENGTH_SHORT).show();
    }
}
