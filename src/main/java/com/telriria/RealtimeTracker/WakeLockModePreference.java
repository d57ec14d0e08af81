/*
 * Enum list preference for the wake lock mode. Both constructors hand WakeMode.NoSleepOnGPS to
 * EnumListPreference as its enum value.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.util.AttributeSet;

public class WakeLockModePreference extends EnumListPreference
{
  public WakeLockModePreference (Context context)
  {
    super (context, WakeMode.NoSleepOnGPS);
  }
  
  public WakeLockModePreference (Context context, AttributeSet attrs)
  {
    super (context, attrs, WakeMode.NoSleepOnGPS);
  }
}
