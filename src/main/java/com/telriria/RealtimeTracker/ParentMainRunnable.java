package com.telriria.RealtimeTracker;

class ParentMainRunnable implements Runnable {
	final GenericMapActivity activity;
	ParentMainRunnable(GenericMapActivity activity){
		this.activity = activity;
	}
	/**
	 * The activity must be hosted inside a MainActivity parent, or the cast fails.
	 */
	public void run(){
		((MainActivity) activity.getParent()).highlightTab(null);		
	}

}
