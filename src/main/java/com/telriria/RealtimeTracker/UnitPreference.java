/*
 * Enum list preference for distance units. Both constructors hand DistanceUnit.Imperial to
 * EnumListPreference as its enum value.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.util.AttributeSet;

public class UnitPreference extends EnumListPreference
{
  public UnitPreference (Context context)
  {
    super (context, DistanceUnit.Imperial);
  }
  
  public UnitPreference (Context context, AttributeSet attrs)
  {
    super (context, attrs, DistanceUnit.Imperial);
  }
}
