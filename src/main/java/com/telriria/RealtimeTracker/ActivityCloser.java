/*
 * Runnable that finishes the given MainActivity and logs any exception from finish instead of
 * letting it propagate.
 */
package com.telriria.RealtimeTracker;

final class ActivityCloser implements Runnable {
final MainActivity activity; 
	
	ActivityCloser(MainActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		
		try {
			activity.finish();		
		}
		catch (Exception ex){
			AppLogger.logError("Error2 tryCloseActivity", ex);
		}
	}

}
