/*
 * Timer callback that polls the battery again on each alarm, but only while BatteryLevelUpdater is
 * still monitoring.
 */
package com.telriria.RealtimeTracker;

class BatteryEventHandler implements TimerCallback
{
  @Override
  public void onAlarm (TimerEntry timer)
  {
    if (BatteryLevelUpdater.monitoring)
    {
      BatteryLevelUpdater.pollBattery ();
    }
  }
}
