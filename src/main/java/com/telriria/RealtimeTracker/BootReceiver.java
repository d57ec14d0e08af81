/*
 * Boot-time receiver that decides from stored configuration whether to relaunch the tracking
 * service.
 */
package com.telriria.RealtimeTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the tracking service after boot when autostart is on, or when autostartIfWasRunning is on
 * and the service was running before.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcast actions other than boot-completed are ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// Configuration2 is initialized with this context before any of its values are read
			// below.
			Configuration2.init(context);
			boolean autostart = Configuration2.loadAutostart(context);
			// autostart alone is enough. Otherwise both static flags must be true for the service
			// to launch.
			if (autostart || (Configuration2.autostartIfWasRunning && Configuration2.serviceShouldRun)) {
				TrackingService.launch(context);
			}
		}
	}
}
