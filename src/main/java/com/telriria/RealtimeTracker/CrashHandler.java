/*
 * Handles an uncaught exception at most once per process. Crashes on AdWorker threads are
 * swallowed; any other crash is classified, optionally logged and saved as the last crash reason.
 * Then either a tracking restart is scheduled or the exception goes on to the default handler.
 */
package com.telriria.RealtimeTracker;

final class CrashHandler implements Thread.UncaughtExceptionHandler	
	{

		@Override
		public void uncaughtException(final Thread thread, Throwable ex) 
		{
			// crashDetected, set below, turns every later call into a no-op; the AdWorker branch
			// returns before setting it.
			if(!Configuration2.crashDetected)
			{
				String threadName = thread.getName();
				
				if(threadName!=null && threadName.startsWith("AdWorker"))  // admob thread called us
				{
					if(DebugFlags.logAdWorkerCrashes)
					{
						AppLogger.logError("RTT1 catched exception in ADMOB AdWorker thread.", ex, true);
					}
					
					return;
				}
				
				Configuration2.crashDetected = true;
				
				final long timeSinceLastCrash =  System.currentTimeMillis() - Configuration2.lastCrashTime;
				boolean restart = false;
				boolean report = false;
				CrashReason reason = CrashReason.UNKNOWN;
				
				// Classification order: OutOfMemoryError first, then "AdActivity" in the exception
				// text, then a top stack frame whose class name contains "WebView"; anything else
				// stays UNKNOWN.
				if(ex instanceof OutOfMemoryError)
				{
					reason = CrashReason.OUT_OF_MEMORY;
				}
				else
				{
					String exString = ex.toString();
					
					if(exString!=null && exString.contains("AdActivity"))
					{
						reason = CrashReason.AD_LIBRARY;
					}
					else
					{
						StackTraceElement[] stackTrace = ex.getStackTrace();
						
						if(stackTrace!=null && stackTrace.length>0)
						{
							String topClassName = stackTrace[0].getClassName();
							
							if(topClassName.contains("WebView"))
							{
								reason = CrashReason.AD_LIBRARY;
							}
						}
					}
				}
				
				// Ad library crashes are reported only with reportAdLibraryCrashes, and all others
				// only with reportCrashes.
				report = (reason != CrashReason.AD_LIBRARY && DebugFlags.reportCrashes)  || (reason == CrashReason.AD_LIBRARY & DebugFlags.reportAdLibraryCrashes);
				
				String dbgMsg =  "Unhandled exception in RTT1 Thread \"" +threadName + "\". AdProvider: " + String.valueOf(Configuration2.adProvider) + ", NativeAdProvider: not set, Ad workarounds: " + Configuration2.adWorkaroundsCodeValue;					
				
				if(report)
				{
					AppLogger.logError(dbgMsg, ex, true);
				}
				
				boolean reasonSaved = Configuration2.setLastCrashReason(reason);
				// Restarts only when the reason was saved and the previous crash was over 60000 ms
				// ago; crashes 45 s apart fall through to the default handler.
				restart = reasonSaved && timeSinceLastCrash > 60000;
				
				if(DebugFlags.reportCrashes)
				{
					AppLogger.logError("RTT1: Crash handling for: \"" + threadName + "\": Restart: " + restart + ", reason saved: " + reasonSaved + ", previous crash distance: "+timeSinceLastCrash + " ms.", ex, true);
				}
				
				try 
				{
					// Blocks the crashing thread for 3 s before restarting or passing the
					// exception on; an interrupt only ends the wait early.
					Thread.sleep(3000);
				} 
				catch (InterruptedException e) {
				}
								
				
				if(restart)
				{					
					// Restart is scheduled 3000 ms out, and the second argument is true when no
					// MainActivity instance exists.
					TrackingService.scheduleRestart(3000, MainActivity.instance == null, false);					
				}
				
				else
				{
					if(Configuration2.defaultExceptionHandler != null)
					{
						// let system handle the exception (default behavior)
						Configuration2.defaultExceptionHandler.uncaughtException(thread, ex);
					}
					else
					{
						// Without a saved default handler the exception is rethrown, wrapped, from
						// this handler.
						throw new RuntimeException("No default uncaught exception handler.", ex);
					}
				}
			}
		}
	}
