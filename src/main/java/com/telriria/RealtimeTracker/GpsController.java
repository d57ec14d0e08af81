/*
 * Runs the GPS provider on a duty cycle. start() resets the counters, reads the intervals from
 * Configuration2 and registers for updates. In slow mode, a valid fix makes scheduleNextUpdate
 * remove the updates and arm a TimerManager alarm that requests them again when the interval ends;
 * below keepGpsOnMs the provider stays registered. An alarm armed with each request drives
 * checkGpsTimeout, which chooses a short or long back-off from timeoutCount, or hands over to
 * MoveMonitor, whose onMoved restarts the requests. All timing fields use elapsed realtime, and
 * requestLocationUpdates and removeLocationUpdates synchronize on updateLock.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

public class GpsController implements GpsStatus.Listener, LocationListener, MoveListener, TimerCallback {
	
	/**
	 * Static, so it is shared by every instance and read by the static helpers; start() does its
	 * work only while this is false.
	 */
	public static boolean isActive = false;
	
	private Context context;
	private LocationManager locationManager = null;
	private String gpsProviderName = null;
	/**
	 * True while registered with LocationManager; requestLocationUpdates is a no-op while it is
	 * set, and checkGpsTimeout ignores alarms while it is clear.
	 */
	private boolean updatesRequested = false;
	private Object updateLock = new Object();
	
	// All times are measured using SystemClock.elapsedRealtime() 
	private long lastRequestTime = 0;				// Time of last location update request
	private long requestStartTime = 0;				// Start time of the current request interval
	private long lastCallbackTime = 0;		// Time of last callback
	private long lastFixTime = 0;			// Time of last valid Fix
	
	private int requestIntervalMs = 60*1000;	// Current request interval
	private int intervalMs = 60*1000;			// Current update interval
	private int gpsIntervalMs = 60*1000;			// GPS update interval
	private int viewersIntervalMs = -1;			// Viewers' update interval (-1 if not active)
	private int chargingIntervalMs = -1;			// Charging update interval (-1 if not active)
	private int keepGpsOnMs = 15000;			// If the request interval is shorter than this, keep GPS on (no de/reregistration)
	private boolean fastUpdates = false;		// True if we have the fast update interval
	
	/**
	 * Request codes for TimerManager alarms, told apart in onAlarm; removeLocationUpdates cancels
	 * only the timeout code.
	 */
	private final int codeRestartUpdates = 1;
	private final int codeStopUpdates = 2;
	private final int codeGpsTimeout = 3;
	
	/**
	 * VeryPoor accepts any accuracy; other levels need an accuracy between 0 exclusive and
	 * getThreshold().
	 */
	private AccuracyLevel accuracyLevel = AccuracyLevel.Sufficient;
	/**
	 * Consecutive callbacks with poor accuracy, reset by a good one and passed to StatusController
	 * for display.
	 */
	private int poorAccuracyCount = 0;
	
	/**
	 * Fixes in a row that pass the time and accuracy checks; compared with minGpsFixesBeforeValid,
	 * and reset on each new registration and after a gap of more than 10 s.
	 */
	private int validFixCount = 0;
	
	private boolean gpsStatusRegistered = false;
	private int timeoutCount = 0;		// Count the timeouts
		
	/**
	 * Last location handed to TrackingService and its elapsed time; the minimum distance filter
	 * measures from it.
	 */
	private Location lastTrackedLocation = null;
	private long lastTrackedTime = 0;
	/**
	 * Set by forceLocationUpdate; skips the interval and distance checks, and is answered with the
	 * next tracked location or with null when a timeout ends the request.
	 */
	private boolean trackOnceRequested = false;
	/**
	 * Two separate reasons to keep the GPS status listener; it is removed only when both are
	 * false.
	 */
	private boolean gpsStatusForDisplay = false;
	private boolean gpsStatusForCommands = false;
	
	/**
	 * start() does not reset this, so the extra commands go out once per instance, not once per
	 * start.
	 */
	private boolean xtraCommandsSent = false;
	
	/**
	 * invalidTimeRetryCount is also reset by each new registration, invalidTimeCount only by a fix
	 * with a new timestamp.
	 */
	private int invalidTimeCount = 0;
	private int invalidTimeRetryCount = 0;
	private long lastGpsClientTime = 0;
	private long maxGpsClientTime = 0;
	
	public GpsController() {
	}
	
	public void start(Context context) {
		
		// A second start while active does nothing, so a running session is never reset halfway.
		if (isActive == false) {

			isActive = true;
			
			this.context = context;

			invalidTimeRetryCount = 0;
			invalidTimeCount = 0;
			timeoutCount = 0;
			sameLocationCount = 0;
			poorAccuracyCount = 0;
			validFixCount = 0;
			lastCallbackTime = 0;
			lastFixTime = 0;
			lastRequestTime = 0;
			requestStartTime = 0;
			updatesRequested = false;
			this.lastTrackedLocation = null;
			this.lastTrackedTime = 0;
			// -1 is below any tracked time, so the distance filter applies until
			// setExternalFixTime records a later value.
			externalFixTime = -1;
						
			// Init	
			initLocationManager();
			
			try {
				if (Configuration2.gpsExtraCommands && this.xtraCommandsSent == false) {
					XtraManager.sendExtraCommands(context, true, true, true, null);
					this.xtraCommandsSent = true;
				}
			} catch (Exception e) {
				AppLogger.logError("Exception in initLocationManager.sendExtraCommand", e);
			}
	
			// Configure		

			// Setup GPS intervals
			int viewersIntervalSec = Configuration2.getGpsUpdateIntervalSecOnViewers();
	        // Converted to milliseconds in place, e.g. 10 becomes 10000; non-positive values pass
	        // through unchanged and leave that interval off.
	        if(viewersIntervalSec > 0){
	        	viewersIntervalSec *= 1000;
	        }
			
			// Cleared and stopped first, so configure sees a change and restarts the monitor when
			// the charging interval is positive.
			chargingIntervalMs = -1;
			BatteryChargingMonitor.stop();
			
			int chargingIntervalSec = Configuration2.getGpsUpdateIntervalSecOnCharging();
	        if(chargingIntervalSec > 0){
	        	chargingIntervalSec *= 1000;
	        }

			this.configure(
				Configuration2.getGpsUpdateIntervalSec()*1000,
				viewersIntervalSec,
				chargingIntervalSec,
				Configuration2.gpsAccuracyLimit,
				Configuration2.keepGpsOnThresholdSec*1000);
	        
			this.updateRequestInterval(false);
						
			StatusController.resetTracking();
			StatusController.onLocationUpdate(null, false, poorAccuracyCount, -1);
			StatusController.setGpsState(true);
			StatusController.stopGpsSearch(false);

            // Registers the display's interest in satellite status; setGpsStatusRequested only
            // acts once isActive is true.
            this.setGpsStatusRequested(true, false);

            // A no-op when updateRequestInterval has already registered, since updatesRequested is
            // then set.
            this.requestLocationUpdates(true);
		}
	}
	
	public void stop() {

		// Cleared first, so callbacks and alarms that arrive during shutdown are ignored by their
		// isActive checks.
		isActive = false;
		
		this.removeLocationUpdates();

		this.setGpsStatusRequested(false, false);		
		if (this.locationManager != null) {
			StatusController.onGpsStatusChanged(null);
		}

		BatteryChargingMonitor.stop();
		this.chargingIntervalMs = -1;

		TimerManager.cancelAlarm(this, -1);
		
		MoveMonitor.stopTracking();
			
		StatusController.setGpsState(false);
		
		timeoutCount = 0;
		sameLocationCount = 0;
		
		poorAccuracyCount = 0;
		validFixCount = 0;
		invalidTimeRetryCount = 0;
		invalidTimeCount = 0;
		
		StatusController.onLocationUpdate(null, true, poorAccuracyCount, -1);
		StatusController.stopGpsSearch(true);
		StatusController.refreshDisplay();
	}
	
	/**
	 * Returns true only when a GPS provider exists and is enabled. Otherwise gpsProviderName
	 * becomes null, requestLocationUpdates skips the registration, and its finally block schedules
	 * a retry in 60 s.
	 */
	private boolean initLocationManager() {
			    
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		boolean gpsActive = false;
		
		LocationProvider gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
		if(gpsProvider != null && this.locationManager.isProviderEnabled(gpsProvider.getName())){
			this.gpsProviderName = gpsProvider.getName();
			gpsActive = true;
			
			ForegroundNotifier.removeStatusMessage(StatusMessage.GPSError);
			
		} else {
			this.gpsProviderName = null;
			ForegroundNotifier.addStatusMessage(StatusMessage.GPSError);
	    }
		
		StatusController.setGpsState(gpsActive);		
		
		return (this.gpsProviderName != null);
	}
	
	/**
	 * Each interval is taken only when it differs and the matching Configuration2 check returns
	 * null; a null accuracyLevel keeps the current one. The request interval is recomputed only
	 * when something changed.
	 */
	public void configure(int gpsMs, int viewersMs, int chargingMs, AccuracyLevel accuracyLevel, int keepGpsOnMs) {

		if (accuracyLevel != null) {
			this.accuracyLevel = accuracyLevel;
			StatusController.refresh();
		} 
		
		boolean changed = false;
		
		if (this.gpsIntervalMs != gpsMs && Configuration2.checkGpsUpdateInterval(gpsMs) == null) {
			this.gpsIntervalMs = gpsMs;
			changed = true;
		}
		if (this.viewersIntervalMs != viewersMs && Configuration2.checkViewersUpdateInterval(viewersMs) == null) {
			this.viewersIntervalMs = viewersMs;
			changed = true;
		}
		
		if (this.keepGpsOnMs != keepGpsOnMs) {
			this.keepGpsOnMs = keepGpsOnMs;
			changed = true;
		}
		
        if (this.chargingIntervalMs != chargingMs && Configuration2.checkChargingUpdateInterval(chargingMs) == null) {
			this.chargingIntervalMs = chargingMs;
        	if (chargingMs > 0) {
        		changed = true;
        		BatteryChargingMonitor.start(context);
        	} else {
    			changed = true;
        		BatteryChargingMonitor.stop();
        	}
        }		
				
		if (changed) {
			this.updateRequestInterval(true);
		}
	}

	/**
	 * intervalMs is the smallest of the GPS interval, the viewers interval (only when logged in
	 * and viewerCount > 0) and the charging interval (only while charging). Example: 60000, 10000
	 * and off gives 10000; a visible status lowers the request interval to 1000. Nothing happens
	 * unless the request interval changed.
	 */
	public void updateRequestInterval(boolean gpsTriggered) {
		
		int oldRequestInterval = this.requestIntervalMs;		
		
		this.intervalMs = this.gpsIntervalMs;
		if (NetworkService.isLoggedIn() && StatusController.viewerCount > 0 && 
				this.viewersIntervalMs > 0) {
			this.intervalMs = Math.min(this.intervalMs, this.viewersIntervalMs);
		}
		if (BatteryChargingMonitor.charging && this.chargingIntervalMs > 0) {
			this.intervalMs = Math.min(this.intervalMs, this.chargingIntervalMs);
		}

		// If Status is visible, reduce Interval to 1000 ms.
		this.requestIntervalMs = (StatusController.isStatusVisible()) ? Math.min(1000, this.intervalMs) : this.intervalMs;
		
		if (this.requestIntervalMs != oldRequestInterval) {
			
			boolean oldFastUpdates = this.fastUpdates;
			// Fast mode keeps the provider registered, e.g. 1000 ms < 15000 ms. In slow mode each
			// fix is followed by deregistering.
			this.fastUpdates = (this.requestIntervalMs < this.keepGpsOnMs);
			
			// While stopped or while StatusController.gpsActive is set, only the new interval and
			// mode are stored and the registration is left alone.
			if (this.isActive == false || StatusController.gpsActive) {
				return;
			} else if (this.fastUpdates) {
				this.requestLocationUpdates(gpsTriggered);
			} else {
				// On leaving fast mode after a fix, the request start is moved to 5 s before that
				// fix, so the next request is counted from it: a fix at 200000 gives a start of
				// 195000 and, with 60000, a next request at 255000.
				if (!gpsTriggered && oldFastUpdates && this.requestStartTime < this.lastFixTime) {
					this.lastRequestTime = this.lastFixTime - 5000;
					this.requestStartTime = this.lastRequestTime;
				}
				this.scheduleNextUpdate(SystemClock.elapsedRealtime(), gpsTriggered);
			}
		}		
	}	
		
	private void requestLocationUpdates(boolean newRequestStart) {
		synchronized (this.updateLock) {
			// Already registered: nothing changes, so lastRequestTime and requestStartTime keep
			// their values.
			if (this.updatesRequested == false) {
				try {
					
					// queue probably not ready, yet
					if(TrackingService.serviceThread.getLooper() == null) {
						AppLogger.logMessage("Warning Looper.getLooper() is null.");
						
						int retry = 0;
						while(TrackingService.serviceThread.getLooper() == null && retry < 10 && isActive){
							retry++;
							
							try {
								Thread.sleep(200);
							} catch (Exception e2) {
							}
						}	
						
						if(isActive == false){
							return; // no retry when stopped
						}
					}
					
					
					if (this.gpsProviderName != null) {
						this.lastRequestTime = SystemClock.elapsedRealtime();
						// With false, only lastRequestTime moves (for the timeout); the interval
						// keeps counting from the old start.
						if (newRequestStart) {
							this.requestStartTime = this.lastRequestTime;
						}
						this.updatesRequested = true;
						this.invalidTimeRetryCount = 0;
						this.validFixCount = 0;
						// Asks for a callback about every second with no minimum distance;
						// onLocationChanged filters by interval.
						this.locationManager.requestLocationUpdates(this.gpsProviderName, 1000, 0, this, TrackingService.serviceThread.getLooper());
						WakeLockManager.setGpsActive(true);
					}
				} catch (Exception e) {
					AppLogger.logError("Exception requestLocationUpdate: LoopThread.alive: " + (TrackingService.serviceThread == null ? "null" : TrackingService.serviceThread.isAlive()), e);
				} finally {
					
					// The finally block also runs after the early return; by then isActive is
					// false, so no retry is armed. On success the timeout is gpsTimeoutSec plus
					// 100 ms, e.g. 30100 ms, so checkGpsTimeout finds the time used up instead of
					// re-arming.
					if(this.updatesRequested == true){
						this.enableGpsTimeoutHandler(Configuration2.gpsTimeoutSec * 1000 + 100);
					}else{
						// Failure or no provider: try again in 60 s through codeRestartUpdates,
						// which in onAlarm first re-reads the provider.
						if (isActive && TrackingService.serviceThread != null) {
							try {
								TimerManager.scheduleAlarm(60000, this, codeRestartUpdates, true);
							} catch (Exception e) {
								AppLogger.logError("Exception initRetryLocationUpdate", e);
							}
						}
					}
				}
			}
		}
	}	
	
	private void enableGpsTimeoutHandler(long delayMs) {
		try {
			TimerManager.scheduleAlarm(delayMs, this, codeGpsTimeout, true);
		} catch (Exception e) {
			AppLogger.logError("Exception in enableGpsTimeoutHandler", e);
		}		
	}
	
	public void removeLocationUpdates() {
		synchronized (this.updateLock) {
			
			if (this.updatesRequested) {
				if (this.locationManager != null) {
					this.locationManager.removeUpdates(this);
					WakeLockManager.setGpsActive(false);
				}
				this.updatesRequested = false;

				// With no request left, the pending timeout alarm is dropped as well.
				TimerManager.cancelAlarm(this, codeGpsTimeout);
			}
		}
	}	
		

	/**
	 * Valid fixes in a row that the distance filter dropped; at its threshold this forces the
	 * MoveMonitor path.
	 */
	private int sameLocationCount = 0;
	/**
	 * Speed of the previous callback, accepted or not, for the speed-jump check.
	 */
	private float lastSpeed = 0;
			
	@Override
	public void onLocationChanged(Location location) {
		
		// Only fixes from the current GPS provider are handled, and only while active.
		if (this.isActive && location != null && 
				location.getProvider() != null && this.gpsProviderName != null && location.getProvider().equals(this.gpsProviderName))  {

			// Check time
			boolean validClientTime = false;
			
			// A timestamp equal to the previous callback's marks a repeated fix.
			if (location.getTime() != this.lastGpsClientTime) {
				validClientTime = true;
			}

			lastGpsClientTime = location.getTime();
			this.maxGpsClientTime = Math.max(this.maxGpsClientTime, this.lastGpsClientTime);
			
			// Example with threshold 1, max retries 2 and timeout threshold 5: repeats 1 and 2 are
			// dropped, 3 and 4 go on to the normal checks, and the 5th forces a back-off.
			if (validClientTime == false) {	
				this.invalidTimeRetryCount++;
				this.invalidTimeCount++;
								
				if (this.invalidTimeCount >= Configuration2.invalidGpsDataHandlingThreshold) {
					if (DebugFlags.verboseGps) {
						AppLogger.logMessage("Invalid GPS Client Time because already used: " 
							+ location.getTime() + " (maxGpsClientTime: " + this.maxGpsClientTime + ")."
							+ " Counter: " + this.invalidTimeCount, true);
					}
					
					if (this.invalidTimeRetryCount <= Configuration2.maxInvalidGpsDataRetries) {
						return;
					}
					
					if (this.invalidTimeCount >= Configuration2.invalidGpsDataTimeoutThreshold) {
						
						if (DebugFlags.verboseGps) {
							AppLogger.logMessage("Forcing GPS Timeout because of " +
								"invalid GPS Client Time " + location.getTime() + ". Counter: "
								+ this.invalidTimeCount, true);
						}

						// A positive blockMs makes checkGpsTimeout remove the updates and wait
						// that long before requesting again.
						this.checkGpsTimeout(Configuration2.invalidGpsDataTimeoutDurationMs, false);
						return;
					}
				}
			}
			
			
			if (validClientTime) {
				this.invalidTimeCount = 0;
				this.invalidTimeRetryCount = 0;
			}
			
			// Wall-clock time is passed on as the location time; the elapsed callback time drives
			// all the timing here.
			long locationTime = System.currentTimeMillis();
			
			long callbackTime = SystemClock.elapsedRealtime();
			
			if ((callbackTime - this.lastCallbackTime) > 10000) {
				this.validFixCount = 0;
			}
			
			// Any callback from the provider resets the timeout count, so the back-off builds up
			// again from the start.
			timeoutCount = 0;
			
			boolean valid = true;

			// Check time
			if ((callbackTime - this.lastFixTime) < this.intervalMs - 500 && this.lastFixTime > this.requestStartTime && this.trackOnceRequested == false) {
				valid = false;
			}
						
			// check Accuracy
			float accuracy = location.getAccuracy();
			boolean goodAccuracy = (accuracyLevel == AccuracyLevel.VeryPoor) || (accuracy > 0 && accuracy <= accuracyLevel.getThreshold());
			if (valid) {
				valid = goodAccuracy;	
			}
			
			// Counted for every callback, including those already rejected by the time check.
			if (goodAccuracy) {
				poorAccuracyCount = 0;
			} else {
				poorAccuracyCount++;
			}
			
			// Warm-up: with minGpsFixesBeforeValid 3, only the third fix in a row is accepted.
			// With fixGpsSpeedBug, fixSpeedBugMinGpsFixes also applies, and a speed change between
			// 4.85 and 7.0 m/s is rejected.
			if (valid) {
				validFixCount++;
				if (validFixCount < Configuration2.minGpsFixesBeforeValid) {
					valid = false;
				} else if (Configuration2.fixGpsSpeedBug) {
					if (validFixCount < Configuration2.fixSpeedBugMinGpsFixes) {
						valid = false;
					} else {
						float speedDiff = Math.abs(location.getSpeed() - this.lastSpeed);
						
						if (speedDiff > 4.85 && speedDiff < 7.0f) {
							valid = false;
						}
					}
				}
			}
			
			this.lastSpeed = location.getSpeed();
			
			boolean forceTimerUpdate = false;

			// A valid fix is only tracked if it moved far enough from the last tracked location
			boolean track = valid;
			
			// The distance filter is skipped for track-once requests, when minGPSDistanceMeters is
			// 0, or before anything has been tracked.
			if (valid && this.trackOnceRequested == false && (Configuration2.minGPSDistanceMeters > 0) && this.lastTrackedLocation != null) {
				// Check location 
				if (this.externalFixTime < this.lastTrackedTime) {
					float distance = this.lastTrackedLocation.distanceTo(location);
					if (distance < 0) {
						AppLogger.logMessage("Error: Negative distance");
					}
					track = distance >= Configuration2.minGPSDistanceMeters;
				}
				
				if (track) {
					sameLocationCount = 0;
				} else {
					sameLocationCount++;
					
					if (Configuration2.sameLocationCounterMoveMonitorThreshold > 0 && sameLocationCount >= Configuration2.sameLocationCounterMoveMonitorThreshold) {
						sameLocationCount = 0;
						forceTimerUpdate = true;
					}
				}
			}
			
			// show location
			StatusController.onLocationUpdate(location, goodAccuracy, poorAccuracyCount, callbackTime);
			
			this.lastCallbackTime = callbackTime;
			
			// lastFixTime also moves for valid fixes that the distance filter dropped, so interval
			// timing counts from accepted fixes.
			if (valid) {
				this.lastFixTime = callbackTime;
			}
			
			if (track) {
								
				this.lastTrackedLocation = location;						
				this.lastTrackedTime = callbackTime;
				TrackingService.handleLocation(location, false, locationTime, callbackTime);
				
				if (this.trackOnceRequested) {
					this.trackOnceRequested = false;
					RemoteCommandHandler.onTrackOnceLocation(location);
				}
			}
			
			// A forced timer update sends control to MoveMonitor through checkGpsTimeout.
			// Otherwise only slow mode reschedules after a valid fix; fast mode stays registered.
			if (forceTimerUpdate) {
				this.checkGpsTimeout(-1, true);	
			} else {
				if (!this.fastUpdates && valid) {
					scheduleNextUpdate(callbackTime, true);
				}
			}
		}
	}
	
	/**
	 * If a fix came since the request start, the next request is due one interval after that
	 * start; otherwise it is due now. Example: start 100000, interval 60000, called at 105000,
	 * gives a delay of 55000, so updates are removed and an alarm is set.
	 */
	private void scheduleNextUpdate(long callbackTime, boolean newRequestStart) {
		long nextRequestTime = this.lastFixTime >= this.requestStartTime ? this.requestStartTime + this.requestIntervalMs : callbackTime; 
		long delayMs = nextRequestTime - callbackTime;
		
		// Under a second, the provider stays or becomes registered. Setting the start to one
		// millisecond after this fix puts lastFixTime before it, so the next fix is not held back
		// by the interval check.
		if (delayMs < 1000) {
			if (newRequestStart) {
				this.lastRequestTime = callbackTime+1;
				this.requestStartTime = callbackTime+1;
			}
			this.requestLocationUpdates(newRequestStart);
		} else {
			this.removeLocationUpdates();
			TimerManager.scheduleAlarm(delayMs, this, codeRestartUpdates, true);
		}
	}
		

	@Override
	public void onProviderDisabled(String provider) {	
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Satellite status always goes to the display, and to RemoteCommandHandler only while commands
	 * asked for it.
	 */
	@Override
	public void onGpsStatusChanged(int event) {
		
		GpsStatus gpsStatus = this.locationManager.getGpsStatus(null);

		StatusController.onGpsStatusChanged(gpsStatus);
		
		if (this.gpsStatusForCommands) {
			RemoteCommandHandler.onGpsStatusChanged(gpsStatus);
		}
	}
	
	/**
	 * Returns false when there is no LocationManager, GPS is off, or the check throws.
	 */
	public static boolean isGpsEnabled(Context context) {
		try {
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			
			if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				return true;
			}
			else {
				return false;
			}
		}
		catch(Exception e) {
			AppLogger.logError("Ex in GPSService.checkGPSEnabled", e);
			return false;
		}
	}
	
	@Override
	public void onAlarm(TimerEntry entry) {
		
		// Alarms that arrive after stop() are ignored.
		if (this.isActive) {
			if (entry.requestCode == this.codeRestartUpdates) {
				
				if (this.gpsProviderName == null) {
					initLocationManager();
				}
				
				this.requestLocationUpdates(true);
			} else if (entry.requestCode == this.codeStopUpdates) {
				// The end of a back-off period restarts the search.
				resetLocationUpdates();
			} else if (entry.requestCode == codeGpsTimeout) {
				this.checkGpsTimeout(-1, false);
			}
		}
	}
	
	@Override
	public void onMoved() {
		MoveMonitor.stopTracking();
		resetLocationUpdates();
	}
	
	private void resetLocationUpdates() {
		
		StatusController.stopGpsSearch(false);
		
		// The provider is looked up again each time, so one that was enabled in the meantime is
		// picked up.
		this.initLocationManager();
		this.requestLocationUpdates(true);	
	}

    /**
     * blockMs > 0 forces a back-off of that length, forceMoveMonitor forces MoveMonitor. Otherwise,
     * before the timeout the alarm is re-armed: gpsTimeoutSec 30, last fix 100000, request 90000,
     * now 120000 re-arms in 10000 ms.
     */
    private void checkGpsTimeout(int blockMs, boolean forceMoveMonitor) {
    	
		// With accuracyGpsTimeout, only valid fixes count as progress; otherwise any callback
		// does.
		long lastValidTime = Configuration2.accuracyGpsTimeout ? 
				Math.max(this.lastFixTime, this.lastRequestTime) :
				Math.max(this.lastCallbackTime, this.lastRequestTime);

		long timestampMs = SystemClock.elapsedRealtime();
		
		long remainingTimeoutMs = lastValidTime + Configuration2.gpsTimeoutSec* 1000 - timestampMs;
		
		if (this.isActive == false || this.updatesRequested == false) {
			if (DebugFlags.verboseTimeout) {
				AppLogger.logMessage("CheckGPSTimeout ignored because no location update in progress.", true);
			}
			return;
		} else if (remainingTimeoutMs > 0 && blockMs <= 0 && forceMoveMonitor == false) {
			// In the meantime, an update came up, which hasn't timed out, yet.
			synchronized (this.updateLock) {
				this.enableGpsTimeoutHandler(remainingTimeoutMs);
			}
			return;
		}
		
		int timerMs = 0;
		
		// Only a timeout that has really run out raises the counter; a forced block with time left
		// does not.
		if (remainingTimeoutMs <= 0) {
			this.timeoutCount++;
		}
		
		boolean useMoveMonitor = false;
		
		if (blockMs > 0) {
			timerMs = blockMs;
		} else if (forceMoveMonitor || (Configuration2.gpsTimeoutCounterThresholdUseMoveMonitor > 0 && timeoutCount >= Configuration2.gpsTimeoutCounterThresholdUseMoveMonitor)) {
			if (forceMoveMonitor || 
					Configuration2.gpsMoveAlternateBackOffTimeSec <= 0 || 
					(timeoutCount - Configuration2.gpsTimeoutCounterThresholdUseMoveMonitor) % 2 == 0) {
				// Activate Movement Detection
				timerMs = -1;
				useMoveMonitor = true;
			} else {
				// Alternate back-off before the next GPS request
				timerMs = Configuration2.gpsMoveAlternateBackOffTimeSec*1000;
			}
			
		} else if (timeoutCount > Configuration2.gpsShortBackOffTimeCounterLimit) {
			timerMs = Configuration2.gpsBackOffTimeSec*1000;
		} else {
			// Short back-off
			timerMs = Configuration2.gpsShortBackOffTimeSec*1000;
		}
		
		// The provider is released for the whole back-off.
		this.removeLocationUpdates();
		
		// A pending track-once request is answered with null, so it does not wait forever.
		if (this.trackOnceRequested) {
			this.trackOnceRequested = false;
			RemoteCommandHandler.onTrackOnceLocation(null);
		}
		
		if (useMoveMonitor) {
			// If MoveMonitor cannot start, the long back-off timer is used instead.
			if (MoveMonitor.startTracking(this) == false) {
				useMoveMonitor = false;
				timerMs = Configuration2.gpsBackOffTimeSec*1000;
			}
		}
		
		StatusController.startGpsSearch(timestampMs, timerMs, useMoveMonitor);
				
		// The codeStopUpdates alarm ends the back-off through resetLocationUpdates; under
		// MoveMonitor, onMoved restarts instead.
		if (useMoveMonitor == false) {
			TimerManager.scheduleAlarm(timerMs, this, codeStopUpdates, true);
		}
    	
	}
	
	/**
	 * Display and commands each set their own flag; stopping clears both. Registering is posted to
	 * the service thread's handler as arg1 = 2, and registerGpsStatusListener adds the listener
	 * when gpsStatusRegistered is set; the listener is removed only when neither flag remains.
	 */
	public void setGpsStatusRequested(boolean requested, boolean forCommands) {
		
		if (forCommands) {
			this.gpsStatusForCommands = requested;
		} else {
			this.gpsStatusForDisplay = requested;
		}
		
		if (isActive == false) {
			this.gpsStatusForCommands = this.gpsStatusForDisplay = requested = false;
		}
		
		if (this.gpsStatusRegistered != requested && this.locationManager != null) {
			if (requested) {
				
				if (isActive) {
					this.gpsStatusRegistered = true;
					Message msg = TrackingService.serviceThread.handler.obtainMessage();
					msg.arg1 = 2;
					TrackingService.serviceThread.handler.sendMessage(msg);
				}
			} else if (this.gpsStatusForCommands == false && this.gpsStatusForDisplay == false) {
				this.gpsStatusRegistered = false;
				this.locationManager.removeGpsStatusListener(this);
				StatusController.onGpsStatusChanged(null);
			}
		}
	}
	
	
	/**
	 * Posts arg1 = 1 to the service thread's handler, only while active.
	 */
	public void sendRecentLocationsMessage() {
		if(isActive && TrackingService.serviceThread != null){
			Message msg = TrackingService.serviceThread.handler.obtainMessage();
			msg.arg1 = 1;
			TrackingService.serviceThread.handler.sendMessage(msg);
		}
	}
	
	public void registerGpsStatusListener() {
		if (this.gpsStatusRegistered && this.locationManager != null) {
			this.locationManager.addGpsStatusListener(this);
		}
	}

	/**
	 * If updates are already registered, the request is a no-op and the flag alone makes the next
	 * fix skip the interval and distance checks.
	 */
	public void forceLocationUpdate() {
		this.trackOnceRequested = true;
		this.requestLocationUpdates(true);
	}

	/**
	 * Entry point for other classes through TrackingService.instance; a positive blockMs forces a
	 * back-off of that length.
	 */
	public static void checkGpsTimeout(int blockMs) {
        GpsController controller = TrackingService.instance == null ? null : TrackingService.instance.controller;
    	if(controller != null && controller.isActive){
    		controller.checkGpsTimeout(blockMs, false);
    	}	
	}
	
	public static void enableGpsTimeout(long delayMs) {
		GpsController controller = TrackingService.instance == null ? null : TrackingService.instance.controller;
		if (controller != null && controller.isActive) {
			controller.enableGpsTimeoutHandler(delayMs);
		}
	}
	
	/**
	 * Elapsed realtime of the last valid fix, or 0 before any fix since start().
	 */
	public long getLastFixTime() {
		return this.lastFixTime;
	}
	
	private long externalFixTime = -1;
	/**
	 * Compared with lastTrackedTime in onLocationChanged to decide whether the distance filter
	 * applies.
	 */
	public void setExternalFixTime(Location location, long atTimestamp) {
		externalFixTime = atTimestamp;
	}	

}
