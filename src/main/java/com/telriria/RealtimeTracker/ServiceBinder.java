/*
 * Binder that gives bound clients the TrackingService it was built with.
 */
package com.telriria.RealtimeTracker;

import android.os.Binder;

public class ServiceBinder extends Binder {
	final TrackingService service;

	public ServiceBinder(TrackingService service) {
		this.service = service;
	}
}
