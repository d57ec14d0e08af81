/*
 * Reports and switches the device's mobile data connection. setMobileData reads the current state
 * from TelephonyManager and skips the switch when it already matches, unless forced. Otherwise it
 * calls a hidden platform method through reflection: through the ConnectivityManager's internal
 * service on API 9 (Gingerbread) and up, and through the ITelephony service below that. Switching
 * is serialized on the class lock. A static flag records a missing hidden method, after which both
 * paths return false without trying again.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DataConnectionSwitcher {
	
	/**
	 * Cleared when reflection throws NoSuchMethodException and never set back to true. Both
	 * switching paths share it, so one miss disables switching for the rest of the process.
	 */
	private static boolean reflectionSupported=true;
	
	public static boolean isMobileDataConnected(Context context){
		TelephonyManager tm=(TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
    	// Only DATA_CONNECTED counts as connected; connecting or suspended states read as false.
    	return tm.getDataState()==TelephonyManager.DATA_CONNECTED;
	}
	
	public static SwitchResult setMobileData(boolean state,boolean forceCalling){
		SwitchResult result=SwitchResult.FAILED;
		
		boolean success=false;
		try{
			
			// The class lock makes the state check and the switch one step relative to other
			// callers of this method.
			synchronized(DataConnectionSwitcher.class){
				boolean hasConnectivityManager=android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.GINGERBREAD;
				Context context=Configuration2.appContext;
				boolean isMobileDataConnected=isMobileDataConnected(context);
						
						
				// Example: with state=true, data already connected and forceCalling=false, the
				// result is ALREADY_IN_STATE and the system is not touched; with
				// forceCalling=true, the switch is always attempted.
				if(!forceCalling && state==isMobileDataConnected)
					result=SwitchResult.ALREADY_IN_STATE;
				else{
					
					if(hasConnectivityManager){
						success=setDataViaConnectivity(state);
					}
					else
						success=setDataViaTelephony(state);
					
					if(success)
						result=SwitchResult.DONE;
					else
						result=SwitchResult.FAILED;
				}
			}
		}catch(Exception e){
			// Any exception, including one thrown while reading the current state, maps to FAILED
			// instead of propagating.
			result=SwitchResult.FAILED;
			if(DebugFlags.logExceptions)
				AppLogger.logError("DataConnectionSwitcher.set3GMode", e,true);
		}
		
		return result;
	}
	
	
	
	
	private static boolean setDataViaTelephony(boolean state){
		boolean success=false;
		try{
			if(reflectionSupported){
				final TelephonyManager tm = (TelephonyManager) Configuration2.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		        final Class<?> c = Class.forName(tm.getClass().getName());
		        final Method m = c.getDeclaredMethod("getITelephony");
		        m.setAccessible(true);
		        final Object telephonyService = m.invoke(tm);
		          
		        final Class<?> telephonyServiceClass = Class.forName(telephonyService.getClass().getName());
		        final Method switchMethod = (state)?telephonyServiceClass.getDeclaredMethod("enableDataConnectivity")
		        		:telephonyServiceClass.getDeclaredMethod("disableDataConnectivity");
		        switchMethod.setAccessible(true);
		        switchMethod.invoke(telephonyService);
		        success=true;
			}
		}catch(Exception e){
			// Only a missing method disables later attempts; an invocation error leaves the flag
			// set, so switching is tried again next time.
			if(e instanceof NoSuchMethodException)
				reflectionSupported=false;
			if(DebugFlags.logExceptions)
				AppLogger.logError("DataConnectionSwitcher.set3GBefore23", e,true);
		}
		
		return success;
	}
	
	private static boolean setDataViaConnectivity(boolean state){
		boolean success=false;
		try{
			if(reflectionSupported){
				final ConnectivityManager conman = (ConnectivityManager) Configuration2.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		        Class<?> conmanClass = Class.forName(conman.getClass().getName());
		        // Reads the private mService field of the ConnectivityManager to reach the
		        // internal object that declares setMobileDataEnabled.
		        Field conmanField = conmanClass.getDeclaredField("mService");
		        conmanField.setAccessible(true);
		        Object iConnectivityManager = conmanField.get(conman);
		        Class<?> connectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName());
		        Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		        setMobileDataEnabledMethod.setAccessible(true);
		        // success is set before the invoke; if the invoke throws, the catch resets it to
		        // false, so true is returned only when the call completed.
		        success=true;
		        setMobileDataEnabledMethod.invoke(iConnectivityManager, state);
			}
		}catch(Exception e){
			// A missing mService field raises NoSuchFieldException, which is not a
			// NoSuchMethodException, so it does not clear the flag.
			if(e instanceof NoSuchMethodException)
				reflectionSupported=false;
			
			if(DebugFlags.logExceptions)
				AppLogger.logError("DataConnectionSwitcher.set3GFrom23", e,true);
			success=false;
		}
		
		return success;
	}
    
}
