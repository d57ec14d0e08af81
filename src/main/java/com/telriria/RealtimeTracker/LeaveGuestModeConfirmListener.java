/*
 * Dialog confirm handler that reads the activity's level spinner and password field when clicked
 * and passes the chosen AllowedUsers and the trimmed password to saveGuestSettings.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

/**
 * Saves the selected level after the user confirmed leaving guest mode.
 */
class LeaveGuestModeConfirmListener implements DialogInterface.OnClickListener {
	final PermissionActivity activity;

	LeaveGuestModeConfirmListener(PermissionActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The spinner's selected item must be an AllowedUsers, or this cast throws.
		activity.saveGuestSettings((AllowedUsers)activity.levelSpinner.getSelectedItem(), activity.passwordEdit.getText().toString().trim());
	}
}
