/*
 * Handles the inverse check box of a private region. Checking it asks for confirmation first and
 * inverts the region only on YES, while unchecking reverts it at once without a dialog.
 */
package com.telriria.RealtimeTracker;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class PrivateRegionCheckListener implements CompoundButton.OnCheckedChangeListener {
	final GenericMapActivity activity;
	final CheckBox checkBox;
	PrivateRegionCheckListener(GenericMapActivity activity, CheckBox checkBox){
		this.activity = activity;
		this.checkBox = checkBox;
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Built for both paths with the new checked state, so a confirmed YES applies true and
		// unchecking applies false.
		final Runnable inverseRunnable = new InverseRegionRunnable(this, isChecked);
		if(isChecked){
			AlertDialogUtil.showConfirmationDialog(activity, "Confirmation", "You are going to inverse a private region. " +
					"This means this region will become public and everything outside private.\n\n" +
					"Would you really like to make this region public?",
					new InverseConfirmCallback(this, inverseRunnable)
			);
		}else{
			inverseRunnable.run();
		}
	}
	
}
