/*
 * Checked-change listener for AccountActivity's existing-account option. It forwards to
 * onExistingAccountChecked.
 */
package com.telriria.RealtimeTracker;

import android.widget.CompoundButton;

/**
 * Reacts only when the option is switched on. Unchecking does nothing here.
 */
class ExistingAccountCheckedListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The activity that keeps the two account options exclusive.
	 */
	final AccountActivity activity;
	
	ExistingAccountCheckedListener(AccountActivity activity){
		this.activity=activity;
	}
	
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if(isChecked)
			this.activity.onExistingAccountChecked();
	}
}
