package com.telriria.RealtimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Battery snapshot sent as JSON. A value of -1 marks a reading that was unavailable.
 */
public class BatteryInfo
{
  /**
   * Percentage from 0 to 100.
   */
  public float chargeLevel = -1;
  
  /**
   * battery voltage in mV. Divide by 1000 to get V.
   */
  public int voltage = -1;
  
  /**
   * battery temperature in 0.1 °C. Divide by 10 to get deg.
   */
  public int temperature = -1;
  
  /**
   * Time when the battery level was gathered.
   */
  public long clientTime = 0;
  
  /**
   * is the battery charging?
   */
  public boolean charging = false;
  
  public String toJsonString ()
  {
    final JSONObject object = new JSONObject ();
    
    try
    {
      object.put ("chargeLevel", chargeLevel);
      object.put ("voltage", voltage);
      object.put ("temperature", temperature);
      object.put ("clientTime", clientTime);
      object.put ("charging", charging);
    }
    catch (JSONException e)
    {
      AppLogger.logError ("BatterInfo.toJsonString", e);
    }
    
    return object.toString ();
  }
}
