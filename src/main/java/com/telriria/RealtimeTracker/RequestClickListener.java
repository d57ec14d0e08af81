/*
 * Calls loadGuestInfo on click unless the activity still holds a progress dialog from an earlier
 * request; in that case it only shows a wait toast.
 */
package com.telriria.RealtimeTracker;

import android.view.View;
import android.widget.Toast;

class RequestClickListener implements View.OnClickListener {
	final PermissionActivity activity;
	RequestClickListener(PermissionActivity activity) {
		this.activity = activity;
	}
	public void onClick(View view) {
		if (activity.progressDialog != null)
			Toast.makeText(activity, "Please wait for the previous request to be finished.", Toast.LENGTH_SHORT).show();
		else activity.loadGuestInfo();
	}
}
