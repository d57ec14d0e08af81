/*
 * Click handler that closes the held help activity by calling finish on any click.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
	final ContextHelpActivity activity;
	
	FinishOnClickListener(ContextHelpActivity activity){
		this.activity=activity;
	}
	
	public void onClick(View v) {
		this.activity.finish();
	}
}
