/*
 * On YES, stops tracking, closes the main activity and starts ProcessKillerThread to end the
 * process. Any other answer does nothing, and a failure to start the thread is dropped.
 */
package com.telriria.RealtimeTracker;

class StopTrackingListener implements com.telriria.RealtimeTracker.ConfirmationCallback {
	final com.telriria.RealtimeTracker.GenericMapActivity activity;
	StopTrackingListener(com.telriria.RealtimeTracker.GenericMapActivity activity){
		this.activity = activity;
	}
	public void onAnswer(ConfirmAnswer answer) {
		if (answer == ConfirmAnswer.YES) {
			TrackingService.stopTracking();
			MainActivity.closeActivity();
			try{
				new com.telriria.RealtimeTracker.ProcessKillerThread(this).start();
			} catch (Throwable e) {
			}
		}

	}
}
