/*
 * Creates one contact accessor on first use, choosing its class by the platform's SDK level, and
 * turns contact strings into a bare phone number or email address.
 */
package com.telriria.RealtimeTracker;

import android.content.ContentResolver;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import java.util.List;

public abstract class ContactAccessor {
  private static ContactAccessor sInstance;

  /**
   * The chosen class is loaded and instantiated by name, and must extend ContactAccessor; a load,
   * cast or constructor failure is rethrown as IllegalStateException, and later calls reuse the
   * stored instance.
   */
  public static ContactAccessor getInstance() {
    if (sInstance == null) {
      String className;
      if (Build.VERSION.SDK_INT < 5) {
        className = "com.telriria.RealtimeTracker.ContactAccessorSdk3_4";
      } else {
        className = "com.telriria.RealtimeTracker.ContactAccessorSdk5plus";
      }
      // Find the correct accessor and instantiate it.
      try {
        Class<? extends ContactAccessor> clazz = Class.forName(className)
            .asSubclass(ContactAccessor.class);
        sInstance = clazz.newInstance();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    return sInstance;
  }

  public abstract List searchContacts(ContentResolver contentResolver,
      String query);

  /**
   * number must not be null. For "Ann <+1 555-0100>" the text between the brackets is kept, then
   * extractNetworkPortion drops spaces and dashes, giving "+15550100"; text containing "@" skips
   * that step.
   */
  public static String normalizeNumber(String number)
  {
    int startIndex = number.indexOf("<");
    int endIndex = number.indexOf(">");
    
    // Needs at least one character between the brackets, so "<>" or a ">" before "<" leaves the
    // whole string in place.
    if(startIndex>-1 && endIndex > startIndex+1)
    {
      number = number.substring(startIndex+1, endIndex);
    }
    
    number = number.trim();
    
    if(!number.contains("@")) // not email
    {
      number = PhoneNumberUtils.extractNetworkPortion(number);
    }
    
    number = number.trim();
    
    return number;
  }

}
