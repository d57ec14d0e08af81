/*
 * Receives location fixes from the tracker's registration. In send mode it unregisters after each
 * fix, so the next fix waits for the tracker's alarm. A fix from the tracker's provider cancels
 * the code 2 timeout alarm, updates the cached status and is passed to TrackingService.
 */
package com.telriria.RealtimeTracker;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

class LocationTrackerListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location location) 
		{
			// Makes each registration one-shot in send mode, for every fix including ones ignored
			// below.
			if(LocationTracker.sendNetworkLocation && LocationTracker.locationManager!=null)
			{
				LocationTracker.locationManager.removeUpdates(LocationTracker.locationListener);
			}
			
			// Fixes from any other provider name are ignored.
			if(location!=null && location.getProvider()!=null && 
			   LocationTracker.providerName != null && location.getProvider().equals(LocationTracker.providerName))
			{	
				if(location!=null)
				{					
					// Cancels the 17 s alarm set in requestUpdates and calls setRetryDelay with
					// false, where the timeout path passes true.
					if(Configuration2.connectionControlMode != ConnectionControlMode.Disabled)
					{
						TimerManager.cancelAlarm(LocationTracker.timerListener, 2);
					    NetworkService.setRetryDelay(-1L, false); 
					} 
					
					long currentTimeMillis = System.currentTimeMillis();
					long elapsedRealtime = SystemClock.elapsedRealtime();
					// The expiry is 160000 ms past now on the elapsed clock, e.g. a fix at 1000000
					// ms expires at 1160000 ms.
					StatusController.onCachedLocation(location, elapsedRealtime, 120000L + elapsedRealtime + 40000L);
					TrackingService.handleLocation(location, false, currentTimeMillis,elapsedRealtime);
				}
				
			}
		}

		/**
		 * Provider and status changes are ignored here.
		 */
		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

	}
