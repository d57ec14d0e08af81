/*
 * Samples battery level, temperature, voltage and charging state and hands each sample to
 * NetworkService. start takes one sample at once. Each sample then schedules a TimerManager alarm
 * whose BatteryEventHandler callback calls pollBattery again, so sampling repeats every
 * intervalSeconds while monitoring is true. stop clears that flag and cancels the alarm, which
 * ends the chain.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryLevelUpdater
{
  /**
   * Set by start, and pollBattery depends on it, so pollBattery must not run before start.
   */
  private static Context context = null;
  
  static boolean monitoring = false;
  
  private static IntentFilter batteryFilter = new IntentFilter (Intent.ACTION_BATTERY_CHANGED);
  
  private static TimerCallback listener = new BatteryEventHandler ();
  
  private static int intervalSeconds = Configuration2.batteryMonitorIntervalSec;
  
  public static void start (Context context)
  {
    monitoring = true;
    BatteryLevelUpdater.context = context;
    intervalSeconds = Configuration2.batteryMonitorIntervalSec;

    pollBattery ();
  }
  
  public static void stop ()
  {
    monitoring = false;
    TimerManager.cancelAlarm (listener, -1);
  }
  
  static void pollBattery ()
  {
    try
    {
      // Returns the sticky battery broadcast without registering a receiver. If this throws, no
      // alarm is scheduled, and polling stays stopped until start is called again.
      Intent battery = context.registerReceiver (null, batteryFilter);
      
      processBatteryIntent (context, battery);
    }
    catch (final Exception ex)
    {
       AppLogger.logError ("UpdateBatteryInfo", ex);
    }
  }
  
  private static void processBatteryIntent (Context context, Intent batteryIntent)
  {
    final BatteryInfo info = new BatteryInfo ();
    
    int level = batteryIntent.getIntExtra (BatteryManager.EXTRA_LEVEL, -1);
    int scale = batteryIntent.getIntExtra (BatteryManager.EXTRA_SCALE, -1);
    
    if (level > -1 && scale > 0)
    {
      // Percentage from level and scale, e.g. level 45 with scale 50 gives 90.0. It stays -1 when
      // either extra is missing or scale is 0.
      info.chargeLevel = (100.0f * level) / scale;
    }
    
    // EXTRA_TEMPERATURE: returns the temperature in tenths of a degree Centigrade.
    // divide by 10
    info.temperature = batteryIntent.getIntExtra (BatteryManager.EXTRA_TEMPERATURE, -1);
    
    // EXTRA_VOLTAGE: voltage in millivolts.
    // divide by 1000
    info.voltage = batteryIntent.getIntExtra (BatteryManager.EXTRA_VOLTAGE, -1);
    
    info.clientTime = System.currentTimeMillis ();
    
    info.charging = BatteryChargingMonitor.isBatteryCharging (context);
    
    NetworkService.setBatteryMonitor (info);
    
    if (monitoring)
    {
      // The interval is converted to milliseconds, e.g. 300 s gives 300000 ms.
      TimerManager.scheduleAlarm (intervalSeconds * 1000, listener, 0, true);
    }
  }
  
  public static void refreshInterval ()
  {
    int newInterval = Configuration2.batteryMonitorIntervalSec;
    
    // Restarts only when the interval changed while monitoring with a known context. The restart
    // samples immediately and reschedules.
    if (intervalSeconds != newInterval)
    {
      // Captured before stop clears monitoring. When not monitoring, c is null and the new
      // interval is only stored.
      Context c = monitoring ? context : null;
      
      stop ();
      
      intervalSeconds = newInterval;
      
      if (c != null)
      {
        start (c);
      }
    }
  }
}
