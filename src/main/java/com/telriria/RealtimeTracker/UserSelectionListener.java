/*
 * Enables the password field only while the allowed-users spinner shows GUESTS, and disables it
 * for an out-of-range position; clearing the selection leaves the field as it is.
 */
package com.telriria.RealtimeTracker;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listens to changes of the allowed user level
 */
class UserSelectionListener implements AdapterView.OnItemSelectedListener {
	final PermissionActivity activity;
	UserSelectionListener(PermissionActivity activity) {
		this.activity = activity;
	}
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (position <0 || position >=activity.levelSpinner.getCount()) 
			activity.passwordEdit.setEnabled(false);
		else 
			activity.passwordEdit.setEnabled(activity.levelSpinner.getItemAtPosition(position) == AllowedUsers.GUESTS);
			
	}

	public void onNothingSelected(AdapterView parent) {
		
	}
}
