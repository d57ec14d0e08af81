/*
 * Sets the map's region-inverse flag through SetRegionRunnable when the checkbox changes. Checking
 * the box first shows a confirmation dialog, and the runnable is passed to that dialog's
 * UncheckOnDeclineListener.
 */
package com.telriria.RealtimeTracker;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class InverseRegionListener implements android.widget.CompoundButton.OnCheckedChangeListener {
	final GenericMapActivity activity;
	final CheckBox checkBox;
	InverseRegionListener(GenericMapActivity activity, CheckBox checkBox){
		this.activity = activity;
		this.checkBox = checkBox;
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Runnable run = new SetRegionRunnable(this, isChecked);
		if (isChecked) {
			AlertDialogUtil
					.showConfirmationDialog(
							activity,
							"Confirmation",
							"You are going to inverse a private region. This means this region will become public and everything outside private.\n\nWould you really like to make this region public?",
							new UncheckOnDeclineListener(this, run));
		} else {
			// Unchecking needs no confirmation and applies at once on the calling thread.
			run.run();
		}		
	}
}
