/*
 * Keeps the static field charging up to date with whether the device is charging. start samples
 * the current state once and registers a PowerConnectionReceiver for power connect and disconnect
 * broadcasts, and that receiver then overwrites the field. stop unregisters the receiver and
 * resets the field to false. The registered flag turns a repeated start, or a repeated stop, into
 * a no-op until the other call has run.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryChargingMonitor
{
  private static boolean registered = false;
  
  public static boolean charging = false;

  /**
   * Remembered from start so that stop unregisters from the same context the receiver was
   * registered with.
   */
  private static Context appContext = null;
  
  private static PowerConnectionReceiver receiver = new PowerConnectionReceiver ();
  
  private static IntentFilter receiverFilter = new IntentFilter ();
  
  static
  {
    receiverFilter.addAction (Intent.ACTION_POWER_CONNECTED);
    receiverFilter.addAction (Intent.ACTION_POWER_DISCONNECTED);    
  }
  
  public static void start (Context context)
  {
    if (! registered)
    {
      registered = true;
      
      appContext = context;

      charging = false;
      
      try
      {
        // Sampled before registering, so the field is already correct before the first broadcast
        // arrives.
        charging = isBatteryCharging (context);
        
        context.registerReceiver(receiver, receiverFilter);
      }
      catch (Exception e)
      {
        AppLogger.logError ("Batterycharnging.start", e);
      }
    }
  }

  public static void stop ()
  {
    if (registered)
    {
      charging = false;
      registered = false;

      if (appContext != null)
      {
        try
        {
          appContext.unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
          AppLogger.logError ("Exception in BatteryChargingMonitor", e);
        }
      }
    }    
  }
  
  public static boolean isBatteryCharging (Context context)
  {
    boolean result = false;

    try
    {
      // Registering a null receiver returns the sticky battery broadcast without subscribing to
      // anything.
      final Intent intent = context.registerReceiver (null, new IntentFilter (Intent.ACTION_BATTERY_CHANGED));
      
      final int plugged = intent.getIntExtra (BatteryManager.EXTRA_PLUGGED, -1);
      
      // Only AC and USB count as charging. Any other plugged value gives false, including -1 when
      // the extra is absent.
      final boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
      
      if (isCharging)
      {
        result = true;
      }
    }
    catch (Exception e)
    {
      AppLogger.logError ("isBatteryCharging", e);
    }
    
    return result;
  }
}
