/*
 * Checks the allowed-users choice before saving: a pending request or no selection shows a toast,
 * any level other than GUESTS goes to confirmDisableGuestMode, and GUESTS saves with the trimmed
 * password text. Comparing by identity works because enum constants are unique.
 */
package com.telriria.RealtimeTracker;

import android.view.View;
import android.widget.Toast;

class SaveClickListener implements View.OnClickListener {
	final PermissionActivity activity;
	SaveClickListener(PermissionActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		if (activity.progressDialog != null)
			Toast.makeText(activity, "Please wait for the previous request to be finished.", Toast.LENGTH_SHORT).show();
		else if (activity.levelSpinner.getSelectedItem() == null)
			Toast.makeText(activity, "Please specify allowed users first.", Toast.LENGTH_SHORT).show();
		else if (activity.levelSpinner.getSelectedItem() != AllowedUsers.GUESTS) 
			activity.confirmDisableGuestMode();
		else 
			activity.saveGuestSettings((AllowedUsers)activity.levelSpinner.getSelectedItem(), activity.passwordEdit.getText().toString().trim());
		
	}
}
