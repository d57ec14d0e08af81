/*
 * Logs messages and errors only when debug logging is on or the call forces it with always,
 * sending them to logcat, to NetworkService.addError, or to both, as DebugFlags selects. logError
 * also drops null throwables, drops network errors unless those are enabled, and caps
 * OutOfMemoryError reports at ten.
 */
package com.telriria.RealtimeTracker;

import android.os.SystemClock;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppLogger {

	static {
		setup();
	}

	public static void setup(){
	}
	public static void teardown(){
	}
	public static void logMessage(String message){
		logMessage(message,false);
	}

	public static void logMessage(String message,boolean always){
		if (DebugFlags.enabled || always){
			if (DebugFlags.logcat) Log.e("RealtimeTracker",message);
			if (DebugFlags.fileLog) writeLog("RealtimeTracker", ", Thread "+Thread.currentThread().getName()+": "+message+" "+SystemClock.elapsedRealtime());
		}
	}
	/**
	 * Counts OutOfMemoryError reports for the life of the process; after ten, further ones are
	 * dropped. The count rises even when debug logging is off and nothing is written.
	 */
	private static int outOfMemoryCount=0;
	public static void logError(String message,Throwable ex){
		logError(message,ex,false);
	}
	public static void logError(String message,Throwable ex,boolean always){
		if (ex==null || (!DebugFlags.logcat && !DebugFlags.fileLog)){
			return;
		}
		// Errors that NetworkService.isNetworkError classifies as network errors are skipped
		// unless DebugFlags.logNetworkErrors or always is set.
		if (!DebugFlags.logNetworkErrors && !always && NetworkService.isNetworkError(ex)){
			return;
		}
		if (ex instanceof OutOfMemoryError) {
			if (outOfMemoryCount>=10){
				return;
			}
			else{outOfMemoryCount++;}
		}
		if (DebugFlags.enabled || always){
			// An entry starts with elapsed realtime, then the thread name, the message, the
			// exception's string and message, and the full stack trace.
			StringBuilder sb=new StringBuilder(SystemClock.elapsedRealtime()+"");
			sb.append(", Thread ");sb.append(Thread.currentThread().getName());
			sb.append(",  ");
			sb.append(message);sb.append(" ");sb.append(ex.toString());sb.append(" ");sb.append(ex.getMessage());
			sb.append("\n");
			sb.append("at ");
			sb.append(stackTraceToString(ex));
			String s=sb.toString();
			if (DebugFlags.logcat) Log.e("RealtimeTracker",s);
			if (DebugFlags.fileLog) writeLog("RealtimeTracker", s);
		}

	}

	private static String stackTraceToString(Throwable e) {
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		return errors.toString();
	}

	private static void writeLog(String tag,String message){
		NetworkService.addError(message);
		
	}
}
