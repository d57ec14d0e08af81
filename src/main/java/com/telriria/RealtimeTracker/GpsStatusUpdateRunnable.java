/*
 * Refreshes the GPS status view and, while the view still holds an update task, reposts that task
 * on the view to run again.
 */
package com.telriria.RealtimeTracker;

class GpsStatusUpdateRunnable implements Runnable {
	final GpsStatusView view;
	
	
	GpsStatusUpdateRunnable(GpsStatusView view) {
		this.view =view;
	}

	public void run() {
		
		view.updateLocationState();
		
		// The refresh repeats only while updateTask is non-null, so clearing it ends the
		// cycle.
		Runnable callback = view.updateTask;
		if (callback!=null){
			// Polls every 1 s while a no-fix window is set, and every 10 s otherwise.
			long interval = StatusController.noFixUntil>0 ? 1000L : 10000L;
			view.postDelayed(callback, interval);
		}
	}

}
