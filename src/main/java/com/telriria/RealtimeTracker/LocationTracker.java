/*
 * Tracks the network location provider with static state shared by LocationTrackerListener and
 * LocationTrackerCallback. start snapshots the settings and calls requestUpdates, which may switch
 * on NetworkService and retries after it. It then registers for location updates and chains a
 * periodic alarm; stop unregisters and cancels the alarms. refreshIfSettingsChanged restarts
 * tracking only when the interval or send flag changed.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

public class LocationTracker {

	
	/**
	 * One shared listener, so each removeUpdates call below drops the registration made earlier.
	 */
	static LocationTrackerListener locationListener = new LocationTrackerListener();
	static LocationManager locationManager;
	static String providerName;
	private static Context appContext;
	private static Looper looper;
	/**
	 * In seconds; requestUpdates multiplies it by 1000 for the request and the periodic alarm.
	 */
	private static long updateIntervalSeconds = Configuration2.getNetworkLocationSendInterval();
	
	// receives the timer events scheduled by this class
	static TimerCallback timerListener = new LocationTrackerCallback();
	
	/**
	 * Checked before any retry or alarm is scheduled, so nothing new is queued after stop.
	 */
	static boolean running = false; // set to false if the location tracker is stopped.
	/**
	 * Counts immediate retries after NetworkService reported DONE; it is capped at 2 and reset by
	 * the periodic alarm.
	 */
	static int retryCount = 0;
	/**
	 * Snapshot compared in refreshIfSettingsChanged; it also gates the periodic alarm and one-shot
	 * updates.
	 */
	static boolean sendNetworkLocation = Configuration2.sendNetworkLocation;

	/**
	 * Resets the retry count and snapshots the settings before requesting updates. If no network
	 * provider exists, providerName keeps its earlier value, and with it null no updates are
	 * requested.
	 */
	public static void start(Context appContext, Looper looper)
	{
		running = true;
		retryCount = 0;
		updateIntervalSeconds= Configuration2.getNetworkLocationSendInterval();
		sendNetworkLocation = Configuration2.sendNetworkLocation;
		LocationTracker.appContext = appContext;
		LocationTracker.looper = looper;
		
		
		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);	
		if(locationManager != null)
		{
			LocationProvider locationProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
			if(locationProvider != null)
			{
				providerName = locationProvider.getName();
			}
			
			requestUpdates();		
		}
		else
		{
			AppLogger.logMessage("CellLocationManager = null");
		}
	}
	
	
	/**
	 * Clears running first, so alarms already firing find it false and do nothing.
	 */
	public static void stop()
	{
		running = false;
		
		if(locationManager != null)
		{
			locationManager.removeUpdates(locationListener);
		}
		
		TimerManager.cancelAlarm(timerListener, -1);
	}
	
	/**
	 * schedule is decided from retryCount on entry, so retry calls do not add another periodic
	 * alarm.
	 */
	static void requestUpdates()
	{
		boolean schedule = retryCount==0;
		boolean networkServiceStarted = false;
		
		try
		{
			if(locationManager != null)
			{
				// Clears any earlier registration, so each call leaves at most one registration
				// active.
				locationManager.removeUpdates(locationListener);
			}
			
			if(providerName!=null && locationManager != null)
			{	
				if(Configuration2.sendNetworkLocation && Configuration2.connectionControlMode != ConnectionControlMode.Disabled && running)
				{
					// Asks NetworkService to switch on within 15000 ms and sets alarm code 2 for
					// 17000 ms, which the listener cancels when a fix arrives.
					SwitchResult switchResult = NetworkService.switchOn(15000, false);
					TimerManager.scheduleAlarm(17000, timerListener, 2, true);

					// Example: the first DONE raises retryCount to 1 and retries in 5 s with alarm
					// code 1, and the second raises it to 2; a third call resets it to 0 and
					// requests updates.
					if(switchResult == SwitchResult.DONE && retryCount < 2)
					{						
						// network service was just switched on: request again in 5 seconds
						if(running)
						{
							retryCount++;
							TimerManager.scheduleAlarm(5000L, timerListener, 1, true);
							networkServiceStarted = true;
						}							
					}	
					else
					{
						retryCount = 0;
						networkServiceStarted = false;
					}
				}
				
				if(!networkServiceStarted)
				{	
					// The interval is seconds times 1000, e.g. 60 becomes 60000 ms, with no
					// minimum distance.
					locationManager.requestLocationUpdates(providerName, updateIntervalSeconds*1000L, 0, locationListener, looper);
				}				
			}
		}
		catch(Exception ex)
		{
			AppLogger.logError("requestUpdateCellLocation", ex);
		}
	
		// Alarm code 0 fires every interval and calls this method again, which sets it again,
		// forming the periodic chain.
		if(sendNetworkLocation && schedule && running)
		{			
			TimerManager.scheduleAlarm(updateIntervalSeconds*1000L, timerListener, 0, true);
		}
	}

	/**
	 * Works even before start by getting a LocationManager from Configuration2.appContext; it uses
	 * local copies and does not change the static fields.
	 */
	public static Location getLastLocation()
	{
		LocationManager locMan = locationManager;
		String providerName = LocationTracker.providerName;
		
		if(locMan == null)
		{
			Context appContext = Configuration2.appContext;
			
			if(appContext != null)
			{				
				locMan = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);	
				
				if(locMan != null)
				{
					LocationProvider locationProvider = locMan.getProvider(LocationManager.NETWORK_PROVIDER);
					if(locationProvider != null)
					{
						providerName = locationProvider.getName();
					}
					
				}
			}
			
		}
			
		if(locMan!=null && providerName!= null)
		{
			return locMan.getLastKnownLocation(providerName);
		}
		else
		{
			return null;
		}
		
	}
	
	/**
	 * Does nothing unless the interval or send flag differs from the values start stored.
	 */
	public static void refreshIfSettingsChanged() 
	{
		int newUpdateInterval = Configuration2.getNetworkLocationSendInterval();
		boolean newSendNetworkLocation = Configuration2.sendNetworkLocation;
		
		if(updateIntervalSeconds != newUpdateInterval || sendNetworkLocation != newSendNetworkLocation)
		{
			// Copied before stop; start only runs again if it was running with a non-null context
			// and looper.
			Context appContext = running ? LocationTracker.appContext : null;
			Looper looper = LocationTracker.looper;
			
			stop();
			retryCount = 0;
			updateIntervalSeconds = newUpdateInterval;
			sendNetworkLocation = newSendNetworkLocation;
			
			if(appContext!=null && looper!=null)
			{
				start(appContext, looper);
			}
		}	
	}
}
