/*
 * Hands a track history list and its time to mapManager.updateTrackHistory, then redraws; the
 * caller's list is held by reference, not copied.
 */
package com.telriria.RealtimeTracker;

import java.util.LinkedList;

class PathUpdateRunnable implements Runnable {
	final GenericMapActivity activity;
	final LinkedList path;
	final long time;
	PathUpdateRunnable(GenericMapActivity activity, LinkedList path, long time){
		this.activity=activity;
		this.path = path;
		this.time = time;
	}
	public void run() {
		activity.mapManager.updateTrackHistory(path, time);
		activity.mapManager.redraw();

	}
}
