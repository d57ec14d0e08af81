/*
 * Broadcast receiver for power connect and disconnect. It updates BatteryChargingMonitor.charging,
 * then asks the running service's GpsController to update its request interval. The second step is
 * skipped when no service instance or controller exists.
 */
package com.telriria.RealtimeTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerConnectionReceiver extends BroadcastReceiver 
{	// This gets called when the state of the power changes
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()))
		{
		  BatteryChargingMonitor.charging = true;
		}
		else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()))
		{
		  BatteryChargingMonitor.charging = false;
		}
		
		TrackingService instance = TrackingService.instance;
		
		GpsController controller = instance != null ? instance.controller : null;
		
		if (controller != null)
		{
		  controller.updateRequestInterval (false);
		}
	}
}
