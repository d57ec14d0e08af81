/*
 * Dispatches the tracker's alarms while it is running. Code 0, the periodic alarm, resets the
 * retry count and requests updates again; code 1, the retry alarm, requests updates but keeps the
 * count. Code 2, the timeout alarm, calls NetworkService.setRetryDelay with true.
 */
package com.telriria.RealtimeTracker;

class LocationTrackerCallback implements TimerCallback 
{
	
	@Override
	public void onAlarm(TimerEntry entry) 
	{		
		if(LocationTracker.running)
		{
			switch(entry.requestCode)
			{			
				case 0:
				case 1:
					
					if(entry.requestCode == 0)
					{
						LocationTracker.retryCount = 0;
					}
					
					LocationTracker.requestUpdates();
					break;
					
				case 2:
					NetworkService.setRetryDelay(-1L, true);
					break;
			}
		}
	}
}
