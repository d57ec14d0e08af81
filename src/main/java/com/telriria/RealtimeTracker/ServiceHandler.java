package com.telriria.RealtimeTracker;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {
	final LooperThread thread;

	ServiceHandler(LooperThread _thread) {
		thread = _thread;
	}

	/**
	 * arg1 1 sends buffered recent locations. arg1 2 registers the GPS status listener of the running service's
	 * controller and swallows its errors. Other values do nothing.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == 1) {
			StatusController.sendRecentLocations();
		} else if (msg.arg1 == 2) {
			TrackingService serTrackingService = TrackingService.instance;
			if (serTrackingService != null) {
				GpsController controller = serTrackingService.controller;
				if (controller != null) {
					try {
						controller.registerGpsStatusListener();
					} catch (Exception ex) {
					}
				}
			}
		}
	}
}
