/*
 * Manages the tracking service's notifications and alert sounds through static state shared by all
 * callers. setService must run first: it stores the service, resets the foreground flag and the
 * pending status list, and finds the foreground methods by reflection. The id
 * R.string.foreground_service_started is reused for the foreground, tracking, status and message
 * notifications, so each one replaces the last, while custom notifications use id 2. Pending
 * status messages are kept in a list, and the highest-priority one is shown in place of the
 * tracking notification until it is removed. Ringtones live in one shared field guarded by
 * ringtoneLock and are stopped by a helper thread after five seconds.
 */
package com.telriria.RealtimeTracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ForegroundNotifier {
  /**
   * Created lazily from the application context; stays null until setService or a non-service
   * custom notification supplies a context.
   */
  private static NotificationManager notificationManager=null;
  /**
   * The running service; while it is null, several show methods return without posting anything.
   */
  private static Service service=null;
  /**
   * Set when the foreground notification is first shown and reused as the "when" time of the
   * tracking, status and message notifications; it is 0 until then.
   */
  private static long notificationTime;
  static Ringtone ringtone=null;

  /**
   * Argument arrays reused by every reflective startForeground and stopForeground call.
   */
  private static Object []startArgs=new Object[2];
  private static Object []stopArgs=new Object[1];
  /**
   * Null when the lookup in setService fails, which sends the compat methods to the setForeground
   * fallback.
   */
  private static Method startForegroundMethod;
  private static Method stopForegroundMethod;

  /**
   * True once showForegroundNotification has run since the last setService; it blocks a second
   * foreground start.
   */
  private static boolean foregroundActive=false;
  /**
   * Pending StatusMessage values, newest first and at most one per errorId; the list also serves
   * as the lock for adding and removing.
   */
  private static List pendingStatusMessages=new ArrayList();

  private static final Class[] startSignature = new Class[] {
      int.class, Notification.class};
  private static final Class[] stopSignature = new Class[] {
      boolean.class};

  /**
   * A positive count switches the tracking and message notifications to the viewer icons when
   * Configuration2.changeIconOnViewers is set.
   */
  private static int viewerCount=0;
  static Object ringtoneLock = new Object();

  /**
   * Decoded large icons keyed by resource id, so each drawable is decoded only once unless
   * decoding returns null.
   */
  private static SparseArray bitmapCache = new SparseArray();

  /**
   * Configuration2.init runs before the manager lookup, and only on the first call; later calls do
   * nothing.
   */
  private static void ensureNotificationManager(Context context) {
    if(notificationManager==null) {
      context=context.getApplicationContext();
      // Make sure Configuration2 is initialized
      Configuration2.init(context);
      notificationManager=(NotificationManager)context.getSystemService(Service.NOTIFICATION_SERVICE);
    }
  }

  /**
   * Must be called with the running service before the show methods; it forgets any pending status
   * messages and clears the foreground flag, so the next showForegroundNotification starts the
   * foreground state again.
   */
  public static void setService(Service s) {
    service = s;
    foregroundActive=false;
    pendingStatusMessages.clear();
    ensureNotificationManager(service);
    try {
      // getMethod looks on the service's class; if either method is missing, both are cleared so
      // the compat paths use setForeground instead.
      startForegroundMethod = service.getClass().getMethod("startForeground", startSignature);
      stopForegroundMethod = service.getClass().getMethod("stopForeground", stopSignature);
    } catch (NoSuchMethodException e) {
      // Running on an older platform.
      startForegroundMethod = stopForegroundMethod = null;
    }
  }

  /**
   * Calls startForeground reflectively; if the method is absent or the call throws, it falls back
   * to setForeground(true) plus a plain notify, whose errors are ignored.
   */
  private static void startForegroundCompat(int id, Notification notification) {
    if (startForegroundMethod != null) {
      startArgs[0] = Integer.valueOf(id);
      startArgs[1] = notification;
      try {
        startForegroundMethod.invoke(service, startArgs);
        return;
      } catch (Exception ignored) {
        // Should not happen.
      }
    }

    // Fall back on the old API.
    setForegroundFlag(true);
    try {
      notificationManager.notify(id, notification);
    }
    catch(Exception e) {

    }
  }

  /**
   * Cancels the notification first, then calls stopForeground(true) or, failing that,
   * setForeground(false); with no service, only the cancel happens.
   */
  private static void stopForegroundCompat(int id) {
    // Cancel the notification before changing the foreground state
    if(notificationManager!=null) {
      notificationManager.cancel(id);
    }
    if(service!=null) {
      if (stopForegroundMethod != null) {
        stopArgs[0] = Boolean.TRUE;
        try {
          stopForegroundMethod.invoke(service, stopArgs);
          return;
        } catch (Exception ignored) {
          // Should not happen
        }
      }
      // Fall back on the old API.
      setForegroundFlag(false);
    }
  }

  /**
   * Clears both the id-2 custom message notification and the shared notification, and takes the
   * service out of the foreground state.
   */
  public static void restoreForeground() {
    if(service!=null) {
      cancelMessageNotification(service);
    }
    stopForegroundCompat(R.string.foreground_service_started);
  }

  /**
   * Reflective call to the service's setForeground; any failure, including the method not
   * existing, is logged and ignored.
   */
  public static void setForegroundFlag(boolean enable) {
    try {
      // Use reflection to call setForeground
      service.getClass().getMethod("setForeground", boolean.class).invoke(service, enable);
    } catch (Exception e) {
      AppLogger.logError("callSetForeground",e);
    }
  }

  /**
   * Runs once per setService; the flag is set even when service is null, so later calls do nothing
   * until setService resets it. The ticker and the text are the started string, and the title is
   * the app name.
   */
  public static void showForegroundNotification() {
    if(!ForegroundNotifier.foregroundActive) {
      foregroundActive = true;
      if(service!=null) {
        String text = service.getString(R.string.app_name);
        String tickerText = service.getString(R.string.foreground_service_started);
        notificationTime = System.currentTimeMillis();
        Intent notificationIntent = new Intent(service, MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = buildNotification(service, R.drawable.sb_realtimetracker_small,
            R.drawable.sb_realtimetracker, tickerText, text,
            tickerText, null, contentIntent, notificationTime, -1, -1, -1);
        startForegroundCompat(R.string.foreground_service_started, notification);
      }
    }
  }

  /**
   * Replaces the shared notification with a message summary and plays the message sound. For one
   * unread message from X saying "hi", the ticker is "Message from X: hi" and the title is
   * "Message from X"; for 3 unread it becomes "Messages received. X: hi..." with the title
   * "Messages received". With no lastMessage the ticker is "Message received" and the text is just
   * "...".
   */
  public static void notifyMessage(UserMessage lastMessage, int unreadMessages) {
      Intent intent=new Intent(service, MainActivity.class);
      intent.putExtra("tab", ChatActivity.class);
      // Request code 0 and the same MainActivity target as the tracking notification make both
      // share one PendingIntent; FLAG_UPDATE_CURRENT puts the latest extras, here the chat tab, on
      // it.
      PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      if(contentIntent!=null) {
        String tickerText="Message received";
        if(lastMessage!=null) {
          if(unreadMessages==1) {
            tickerText="Message from " + lastMessage.getDisplayName() + ": " + lastMessage.message;
          }
          else {
            tickerText="Messages received. " + lastMessage.getDisplayName() + ": " + lastMessage.message + "...";
          }

        }
        int icon=R.drawable.sb_realtimetracker;
        int smallIcon=R.drawable.sb_realtimetracker_small;
        if(Configuration2.changeIconOnViewers && viewerCount > 0) {
          icon=R.drawable.sb_realtimetracker_viewers;
          smallIcon=R.drawable.sb_realtimetracker_viewers_small;
        }
        String contentMessage="";
        String contentTitle="";
        if(lastMessage!=null) {
          contentMessage=lastMessage.getDisplayName() + ": " + lastMessage.message;
        }
        if(unreadMessages==1 && lastMessage!=null) {
          contentTitle = "Message from " + lastMessage.getDisplayName();
        }
        else {
          contentTitle = "Messages received";
          contentMessage+="...";
        }
        Notification notification = buildNotification(service, smallIcon,
            icon, tickerText, contentTitle,
            contentMessage, null, contentIntent, notificationTime, -1, -1, -1);
        notificationManager.notify(R.string.foreground_service_started, notification);
        playNotificationSound();
    }
  }

  /**
   * Shows the plain tracking notification under the shared id, optionally cancelling the current
   * one first; the ticker and title are the app name and the text is the started string.
   */
  private static void showTrackingNotification(boolean cancelFirst) {
    if(service!=null) {
      if(cancelFirst) {
        notificationManager.cancel(R.string.foreground_service_started);
      }
      Intent notificationIntent = new Intent(service, MainActivity.class);
      PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      if(contentIntent!=null) {
        int icon=R.drawable.sb_realtimetracker;
        int smallIcon=R.drawable.sb_realtimetracker_small;
        if(Configuration2.changeIconOnViewers && viewerCount>0) {
          icon=R.drawable.sb_realtimetracker_viewers;
          smallIcon=R.drawable.sb_realtimetracker_viewers_small;
        }
        String text = service.getString(R.string.app_name);
        String tickerText = service.getString(R.string.foreground_service_started);
        Notification notification = buildNotification(service, smallIcon,
            icon, service.getString(R.string.app_name), text,
            tickerText, null, contentIntent, notificationTime, -1, -1, -1);
        notificationManager.notify(R.string.foreground_service_started, notification);
      }
    }

  }

  public static void refreshNotification() {
    if(pendingStatusMessages.size()>0) {
      // A status message is pending - show it
      showHighestPriorityStatus();
    }
    else {
      // No status message pending - show tracking service notification
      showTrackingNotification(true);
    }
  }

  /**
   * An incoming message replaces any pending one with the same errorId, so LoginError and
   * NetworkError (both id 1) replace each other. Priority 3 messages also post a warning custom
   * notification, which only appears if setService has run.
   */
  public static void addStatusMessage(StatusMessage statusMessage) {
    synchronized(pendingStatusMessages) {
      // Remove a status message with the same id
      removeStatusById(statusMessage.errorId);
      // Add status message at top of list
      pendingStatusMessages.add(0, statusMessage);
      if(statusMessage.priority==3) {
        // Also show top priority status messages as a custom notification
        showCustomNotification(Configuration2.appContext, true, statusMessage.priority, null, null, statusMessage.text, null, statusMessage.text, null);
      }
      showHighestPriorityStatus();
    }
  }

  /**
   * Scans newest first and switches only on a strictly higher priority, so ties go to the most
   * recent message. For example, adding NetworkError and then GPSError (both priority 2) shows
   * GPSError, and adding LocationBufferError (3) after them shows that one.
   */
  private static void showHighestPriorityStatus() {
    // Search highest priority status message among all pending status messages
    StatusMessage statusMessage=null;
    for(Iterator iterator = pendingStatusMessages.iterator(); iterator.hasNext();) {
      StatusMessage sm=(StatusMessage)iterator.next();
      if(statusMessage==null || sm.priority>statusMessage.priority) {
        statusMessage=sm;
      }
    }
    if(statusMessage!=null) {
      // Show the most recent message with highest priority
      showStatusNotification(statusMessage);
    }
  }

  /**
   * Status notifications use the warning icons and the status text as content under the shared id,
   * so they hide the tracking notification.
   */
  private static void showStatusNotification(StatusMessage statusMessage) {
    if(service!=null) {
      Intent notificationIntent = new Intent(service, MainActivity.class);
      PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      if(contentIntent!=null) {
        String text = service.getString(R.string.app_name);
        Notification notification = buildNotification(service, R.drawable.sb_realtimetracker_warning_small,
            R.drawable.sb_realtimetracker_warning, service.getString(R.string.app_name), text,
            statusMessage.text, null, contentIntent, notificationTime, -1, -1, -1);
        notificationManager.notify(R.string.foreground_service_started, notification);
      }
    }
  }

  /**
   * Cancels id 2, the id that showCustomNotification posts under; if no manager can be created,
   * nothing happens.
   */
  public static void cancelMessageNotification(Context context) {
    if(notificationManager==null) {
      ensureNotificationManager(context);
    }
    if(notificationManager!=null) {
      notificationManager.cancel(2);
    }
  }

  /**
   * Posts the id-2 custom notification and plays the message sound. When serviceContext is true it
   * needs setService to have run and uses the manager created there; otherwise the manager is
   * created from context. message goes only into the intent's showmessage extra, while longText is
   * the visible text.
   */
  public static void showCustomNotification(Context context, boolean serviceContext, int priority, String ticker, String title, String longText, String info, String message, Map extras) {
    if(serviceContext) {
      if(service==null) {
        return;
      }
    }
    else {
      ensureNotificationManager(context);
    }
    // A geofence alert needs msgtype "geofencealert" and all four keys. eventtime is parsed as
    // epoch milliseconds, and a non-numeric value throws NumberFormatException to the caller. A
    // newstate other than in or out keeps the given message.
    if(extras!=null && "geofencealert".equals(extras.get("msgtype")) && extras.containsKey("username") && extras.containsKey("eventtime") && extras.containsKey("areaname") && extras.containsKey("newstate")) {
      String username = (String)extras.get("username");
      String areaname = (String)extras.get("areaname");
      String eventtime = (String)extras.get("eventtime");
      String newstate = (String)extras.get("newstate");
      long eventTime = Long.parseLong(eventtime);
      Date eventDate = new Date(eventTime);
      String dateTimeStr = eventDate.toString();
      if("in".equals(newstate)) {
        message = "User " + username + " has entered area " + areaname + " at " + dateTimeStr + ".";
      }
      else if("out".equals(newstate)) {
        message = "User " + username + " has left area " + areaname + " at " + dateTimeStr + ".";
      }
    }
    Intent intent=new Intent(context, MainActivity.class);
    intent.putExtra("showmessage", message);
    if(extras!=null) {
      // Every extra is copied as a String; a key or value of any other type throws
      // ClassCastException.
      for(Iterator i=extras.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry m=(Map.Entry)i.next();
        intent.putExtra((String)m.getKey(), (String)m.getValue());
      }
    }
    // Request code 2 keeps this PendingIntent apart from the code-0 one, and FLAG_UPDATE_CURRENT
    // gives it the latest extras.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    if(contentIntent!=null) {
      if(ticker==null) {
        ticker=context.getString(R.string.app_name);
      }
      if(title==null) {
        title=context.getString(R.string.app_name);
      }
      int icon = R.drawable.sb_realtimetracker_message;
      int smallIcon = R.drawable.sb_realtimetracker_message;
      // Priority 0 uses the message icon; any other value uses the warning icon.
      if(priority != 0) {
        icon = R.drawable.sb_realtimetracker_warning;
        smallIcon = R.drawable.sb_realtimetracker_warning;
      }

      postNotification(context, 2, smallIcon,
          icon, ticker, title,
          longText, info, contentIntent, System.currentTimeMillis(), -1, -1, -1);
      playNotificationSound();
    }
  }


  /**
   * Removes by errorId, so removing either id-1 message clears whichever of the two is pending. If
   * others remain, the top one is shown; if the list just became empty, the tracking notification
   * returns; if it was already empty, nothing changes.
   */
  public static void removeStatusMessage(StatusMessage statusMessage) {
    synchronized(pendingStatusMessages) {
      int prevSize = pendingStatusMessages.size();
      removeStatusById(statusMessage.errorId);
      if(pendingStatusMessages.size()>0) {
        showHighestPriorityStatus();
      }
      else {
        if(prevSize>0) {
          showTrackingNotification(true);
        }
      }
    }
  }

  /**
   * Removes only the first match, which is enough because addStatusMessage keeps ids unique.
   */
  private static void removeStatusById(int id) {
    for(int i=0;i<pendingStatusMessages.size();i++) {
      StatusMessage sm=(StatusMessage)pendingStatusMessages.get(i);
      if(sm.errorId==id) {
        pendingStatusMessages.remove(i);
        return;
      }
    }
  }

  /**
   * A negative count resets to 0 silently and an unchanged count does nothing; only a real change
   * refreshes the notification icon and plays the viewer ringtone and vibration.
   */
  public static void setViewerCount(int viewerCount) {
    if(viewerCount<0) {
      ForegroundNotifier.viewerCount=0;
    }
    else if(viewerCount!=ForegroundNotifier.viewerCount) {
      ForegroundNotifier.viewerCount=viewerCount;
      refreshNotification();

      // Play ringtone on viewer change
      if (Configuration2.ringtoneOnViewerChange != null && Configuration2.ringtoneOnViewerChange.length() > 0) {
        try {
          synchronized(ringtoneLock) {
            // Any earlier ringtone is stopped under the lock before the new one starts;
            // ViewerRingtoneStopper ends the new one after five seconds.
            if(ringtone!=null) {
              ringtone.stop();
              ringtone=null;
            }
            ringtone = RingtoneManager.getRingtone(service, Uri.parse(Configuration2.ringtoneOnViewerChange));
            ringtone.setStreamType(AudioManager.STREAM_RING);
            ringtone.play();
          }
          new ViewerRingtoneStopper().start();
        } catch (Exception e) {
        }
      }

      if (Configuration2.vibrateOnViewerChange) {
        try {
          Vibrator v = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
          // Pattern {0, 1000} vibrates at once for 1000 ms, and repeat -1 plays it only once.
          v.vibrate(new long[]{0, 1000}, -1);
        } catch (Exception e) {
        }
      }

    }
  }

  /**
   * Same sound-then-vibrate sequence as a viewer change, but it uses the message ringtone and
   * appContext; vibration failures are logged and ringtone failures are ignored.
   */
  private static void playNotificationSound() {
    // Play ringtone for a new notification
    if (Configuration2.messageRingtone != null && Configuration2.messageRingtone.length() > 0) {
      try {
        synchronized(ringtoneLock) {
          if(ringtone!=null) {
            ringtone.stop();
            ringtone=null;
          }
          ringtone = RingtoneManager.getRingtone(Configuration2.appContext, Uri.parse(Configuration2.messageRingtone));
          ringtone.setStreamType(AudioManager.STREAM_RING);
          ringtone.play();
        }
        new MessageRingtoneStopper().start();
      } catch (Exception e) {
      }
    }



    if (Configuration2.vibrateOnMessage) {
      try {
        Vibrator v = (Vibrator) Configuration2.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(new long[]{0, 1000}, -1);
      } catch (Exception e) {
        AppLogger.logError("Exception on vibrate", e);
      }
    }
  }


  private static void postNotification(Context context, int id, int smallIcon, int largeIcon, String tickerText, String contentTitle, String contentText, String contentInfo, PendingIntent contentIntent, long when, int ledArgb, int ledOnMs, int ledOffMs) {
    Notification notification = buildNotification(context, smallIcon,
        largeIcon, tickerText, contentTitle,
        contentText, contentInfo, contentIntent, when, ledArgb, ledOnMs, ledOffMs);
    notificationManager.notify(id, notification);
  }

  /**
   * An argument of -1 or null leaves that builder field unset. Lights are set only when both the
   * on and off times are 0 or more, which no caller here passes.
   */
  static private Notification buildNotification(Context context, int smallIcon, int largeIcon, String tickerText, String contentTitle, String contentText, String contentInfo, PendingIntent contentIntent, long when, int ledArgb, int ledOnMs, int ledOffMs) {
    Notification.Builder builder = new Notification.Builder(context);
    if(tickerText!=null) {
      builder.setTicker(tickerText);
    }
    if(contentTitle!=null) {
      builder.setContentTitle(contentTitle);
    }
    if(contentText!=null) {
      builder.setContentText(contentText);
    }
    if(contentInfo!=null) {
      builder.setContentInfo(contentInfo);
    }
    if(smallIcon>-1) {
      builder.setSmallIcon(smallIcon);
    }
    if(largeIcon>-1) {
      builder.setLargeIcon(loadIcon(context, largeIcon));
    }
    if(contentIntent!=null) {
      builder.setContentIntent(contentIntent);
    }
    if(when>-1) {
      builder.setWhen(when);
    }
    if(ledOnMs>-1 && ledOffMs > -1) {
      builder.setLights(ledArgb, ledOnMs, ledOffMs);
    }
    return builder.build();
  }


  /**
   * Load the icon from the ressources
   * @param context               the context to load the icon from
   * @param resourceId            the id of the icon
   * @return                      the bitmap or null if the icon could not be loaded
   */
  private static Bitmap loadIcon(Context context, int resourceId) {
    // A null decode result is cached as null and decoded again on the next call.
    Bitmap icon = (Bitmap) bitmapCache.get(resourceId);
    if (icon == null) {
      icon = BitmapFactory.decodeResource(context.getResources(), resourceId);
      bitmapCache.put(resourceId, icon);
    }
    return icon;
  }

  /**
   * A statusMessageName extra must be an exact StatusMessage constant name, since valueOf throws
   * IllegalArgumentException otherwise. Without that extra, the custom message notification is
   * cancelled unless removeCustomMessageWhenClicked is false.
   */
  public static void handleNotificationIntent(Context context, Intent intent) {
    if(intent.hasExtra("statusMessageName")) {
      StatusMessage statusMessage=StatusMessage.valueOf(intent.getStringExtra("statusMessageName"));
      if(statusMessage!=null) {
      }
    }
    else {
      if(intent.getBooleanExtra("removeCustomMessageWhenClicked", true)) {
        cancelMessageNotification(context);
      }
    }
  }
}
