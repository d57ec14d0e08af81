/*
 * Runs a message loop on its own thread and publishes its ServiceHandler and looper in public
 * fields.
 */
package com.telriria.RealtimeTracker;

import android.os.Handler;
import android.os.Looper;

class LooperThread extends Thread {
	final TrackingService service;

	LooperThread(TrackingService _service) {
		service = _service;
	}

	public Handler handler;
	public Looper looper;

	@Override
	public void run() {
		// Looper.prepare must run before the ServiceHandler is created, so the handler binds to
		// this thread's looper.
		Looper.prepare();
		handler = new ServiceHandler(this);

		while (looper == null) {
			looper = handler.getLooper();
			try {
				sleep(20);
			} catch (InterruptedException e) {
			}
		}

		Looper.loop();
	}

	public Looper getLooper() {
		return looper;
	}
}
