/*
 * Runs NetworkService.selectServer(false, null) off the UI thread and silently drops any exception
 * it throws.
 */
package com.telriria.RealtimeTracker;

class BackgroundSyncThread extends Thread {
	final GenericMapActivity activity;
	BackgroundSyncThread(GenericMapActivity activity){
		this.activity = activity;		
	}
	public void run() {
		try {
			NetworkService.selectServer(false, null);
		} catch (Exception e) {
		} 	
	}
}
