/*
 * Holds or releases one partial CPU wake lock to match the configured WakeMode, the tracking
 * service's running state, GPS activity and a force flag. Each setter stores its input in static
 * state and recomputes through the synchronized applyWakeState. serviceStateChanged with a Context
 * must run first, since it creates the lock. Screen-on mode is applied separately, through window
 * flags in applyScreenFlags.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager;

public class WakeLockManager {

	private static PowerManager powerManager;
	private static PowerManager.WakeLock wakeLock;
	private static WakeLockState currentState = WakeLockState.NONE;
	private static boolean serviceActive;
	private static boolean gpsActive;
	private static boolean forceCpuOn;
	
	public static void serviceStateChanged(boolean active, Context ctx) {
		try {
			if( powerManager==null && ctx!=null ) {
				powerManager = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.telriria.rtt.std");
			}
			serviceActive = active;
			applyWakeState();
		} catch (Exception e) {
			AppLogger.logError("Exception on WakeLockManager.serviceStateChanged", e);
		}
	}
	
	
	public static void setGpsActive(boolean active) {
		gpsActive = active;
		applyWakeState();
	}
	
	public static void refresh() {
		applyWakeState();
	}
	
	
	public static void setForceCpuOn(boolean forceOn) {
		forceCpuOn = forceOn;
		applyWakeState();
	}
	
	
	public static void applyScreenFlags(Activity activity){
		if( isScreenAlwaysOn() ){
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	
	public static boolean isScreenAlwaysOn() {
		return Configuration2.wakeLockMode==WakeMode.ScreenAlwaysOn;
	}

	
	private synchronized static void applyWakeState() {
		WakeLockState reqState = WakeLockState.NONE;
		
		// For example, NoSleepOnGPS with GPS off gives NONE; after setGpsActive(true) it gives
		// CPU_ON and the lock is acquired.
		switch (Configuration2.wakeLockMode) {
		case None:
			reqState = WakeLockState.NONE;
			break;
		case NeverSleep:
			reqState = WakeLockState.CPU_ON;
			break;
		case NoSleepOnGPS:
			reqState = gpsActive?WakeLockState.CPU_ON:WakeLockState.NONE;
			break;
		case ScreenAlwaysOn:
			reqState = WakeLockState.SCREEN_ON;
			break;
		}
		//we don't enable any wakeLock if service is not running
		if( !serviceActive ) {
			reqState = WakeLockState.NONE;
		}
		else if( forceCpuOn ) {
			// forceCpuOn overrides the mode, even None, but only while the service runs.
			reqState = WakeLockState.CPU_ON;
		}
		
		
		if( reqState==currentState ) {
			//nothing done
		}
		else {
			// CPU_ON and SCREEN_ON use the same partial lock, so only moves to or from NONE touch
			// it; a move between those two only changes the stored state.
			if( (reqState==WakeLockState.NONE) != (currentState==WakeLockState.NONE) ) {	
				if( wakeLock.isHeld() ) {
					wakeLock.release();
				}
				if( powerManager!=null && reqState != WakeLockState.NONE ) {
					wakeLock.acquire(); 
				}
			}
			currentState = reqState;
		}
		
	}
	

}
