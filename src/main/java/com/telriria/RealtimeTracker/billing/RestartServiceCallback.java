/*
 * Answers the billing init problem dialog. Only YES asks TrackingService to schedule a restart,
 * and any other answer does nothing.
 */
package com.telriria.RealtimeTracker.billing;

import com.telriria.RealtimeTracker.ConfirmAnswer;
import com.telriria.RealtimeTracker.ConfirmationCallback;
import com.telriria.RealtimeTracker.TrackingService;

class RestartServiceCallback implements ConfirmationCallback {
	final BillingManager manager;
	
	RestartServiceCallback(BillingManager billingManager) {
		this.manager = billingManager;
	}
	
	@Override
	public void onAnswer(ConfirmAnswer answer) {
		if (answer == ConfirmAnswer.YES) {
			TrackingService.scheduleRestart(4000, false, true);
		}
	}

}
