/*
 * Android service that owns a tracking run. onCreate starts the subsystems in a fixed order on top
 * of a dedicated LooperThread. onDestroy stops them, quits and joins that thread, then runs any
 * pending stop action. The static fields instance and running are shared with other classes, which
 * read them to reach the GpsController or to choose error messages. Static helpers start and stop
 * the service and turn remote command requests into RemoteCommand objects. These are either passed
 * as a JSON start extra that onStart parses, or queued straight into RemoteCommandHandler.
 */
package com.telriria.RealtimeTracker;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TrackingService extends Service
{
  /**
   * Set only by a full start in onCreate and cleared first in onDestroy. Null means no usable
   * service, so callers check it before reaching the controller.
   */
  public static TrackingService instance = null;
  
  /**
   * Process-wide flag. When it is still true in onCreate, the new instance only logs and
   * initializes nothing.
   */
  public static boolean running = false;
  
  private final IBinder binder = new ServiceBinder(this);
  
  /**
   * Set by onTaskRemoved and run once at the end of onDestroy, in place of the stopped toast.
   */
  private Runnable pendingStopAction;
  
  public boolean instanceRunning;
  
  /**
   * The thread whose looper LocationTracker runs on. It is created in onCreate, and quit and
   * joined in onDestroy.
   */
  public static LooperThread serviceThread = null;
  
  GpsController controller = new GpsController();
  
  /**
   * Taken only from the first start intent an instance receives.
   */
  public static String startReason = null;
  
  /**
   * Stays -1 until onCreate finishes a start. Its value is logged when a second start is detected.
   */
  private static long lastStartDurationMs = -1;
  
  @Override
  public void onCreate ()
  {
    final long time = SystemClock.elapsedRealtime();
    
    if (running)
    {
      AppLogger.logMessage ("Tracking service started twice. Duration last start: " + lastStartDurationMs + " ms. Instance running: " + instanceRunning);
    }
    else if (this.isRtt2Running())
    {
      // No subsystem is started in this branch.
      Toast.makeText (getApplicationContext (),
          "Stopping service because service Real Time Tracker 2 (RTT2) is already running.", Toast.LENGTH_LONG).show ();
      
      // the service is stopped from a separate thread
      new StopServiceThread (this).start ();
    }
    else
    {
      lastStartDurationMs = -1;
      
      instanceRunning = true;
      
      // Both flags are set before any subsystem starts, so code called during initialization
      // already sees a running service.
      running = true;
      instance = this;
      
      AppLogger.setup ();

      TrackingService.serviceThread = new LooperThread(this);
      TrackingService.serviceThread.start ();
      
      // wait until the looper of the service thread is available
      while (TrackingService.serviceThread.getLooper () == null)
      {
        try
        {
          // Polls every 100 ms. An interrupt is only printed and the wait continues, so the loop
          // ends only once the looper exists.
          Thread.sleep (100);
        }
        catch (final InterruptedException e)
        {
          e.printStackTrace ();
        }
      }
      
      // Initialized before BatteryLevelUpdater.start below, which schedules its first alarm
      // through TimerManager.
      TimerManager.init (this);

      // Must precede refreshSettings and every later step, because they all read Configuration2.
      Configuration2.init (this);
      
      ForegroundNotifier.setService (this);
      
      // Runs each subsystem's settings refresh once with the freshly loaded configuration.
      refreshSettings ();
      
      WakeLockManager.serviceStateChanged (true, this);
      
      NetworkService.start(this);
      
      // Depends on serviceThread being set above; with a null thread no listener is started.
      startLocationListener ();
      
      MoveMonitor.initSensors (this);
      
      // GPS starts together with the service only when gpsOnServiceStart is set and gpsOnViewers
      // is not.
      if (Configuration2.gpsOnServiceStart && ! Configuration2.gpsOnViewers)
      {
        startController ();
      }
      
      BatteryLevelUpdater.start (this);

      StatusController.onServiceStarted ();

      // Measured after every subsystem is up and before the username check.
      lastStartDurationMs = SystemClock.elapsedRealtime () - time;
      
      // The check comes after full initialization, so every subsystem has already been started
      // when the delayed stop is launched.
      if (Configuration2.getUsername () == null || Configuration2.getUsername ().length () == 0)
      {
        AppLogger.logMessage ("Stopping service because username not set.");
        
        Toast.makeText (getApplicationContext (), "Stopping service because no account is configured in settings.", Toast.LENGTH_LONG).show ();
        
        // the service is stopped from a separate thread
        new StopServiceDelayThread (this).start ();
      }
      else
      {
        Toast.makeText (getApplicationContext (), "Tracking Service started", Toast.LENGTH_SHORT).show ();
      }
    }
  }
  
  @Override
  public void onDestroy ()
  {
    // The flags are cleared first, so code that runs during teardown, such as
    // PowerConnectionReceiver, already treats the service as gone.
    instanceRunning = false;
    running = false;
    TrackingService.instance = null;
    
    StatusController.onServiceStopping ();
    
    ForegroundNotifier.restoreForeground ();
    
    // Every timer alarm is cancelled before the individual subsystems stop.
    TimerManager.cancelAll ();
    
    BatteryLevelUpdater.stop ();
    
    stopLocationListener ();
    
    MoveMonitor.stopTracking ();
    
    stopController ();
        
    NetworkService.stop ();
    
    WakeLockManager.serviceStateChanged (false, null);
    
    // Quitting the looper makes the thread's loop return, which lets the join below complete.
    if (TrackingService.serviceThread != null && TrackingService.serviceThread.getLooper () != null)
    {
      TrackingService.serviceThread.getLooper ().quit ();
    }
    
    try
    {
      if (TrackingService.serviceThread != null)
      {
        // Blocks until the thread ends. If the wait is interrupted, the exception is swallowed and
        // serviceThread stays set.
        TrackingService.serviceThread.join ();
        
        TrackingService.serviceThread = null;
      }
    }
    catch (InterruptedException e)
    {
    }
    
    // onTaskRemoved supplies this action, which then replaces the stopped toast.
    if (pendingStopAction != null)
    {
      pendingStopAction.run ();
      pendingStopAction = null;
    }
    else
    {
      Toast.makeText (getApplicationContext (), "Tracking Service stopped", Toast.LENGTH_SHORT).show ();                  
    }
    
    // Runs last, so every earlier teardown step can still log.
    AppLogger.teardown ();
  }
  
  @Override
  public void onStart (Intent intent, int startId)
  {
    // Called for every start request, including those delivered to an instance that is already
    // running.
    ForegroundNotifier.showForegroundNotification ();
    
    if (intent != null)
    {
      if (intent.hasExtra ("remoteCommand"))
      {
        try
        {
          // The extra holds the JSON that processRemoteCommands built with root.toJson. The
          // command is stamped with the current elapsedRealtime, queued, and processed at once; a
          // parse failure is only logged.
          final JSONObject json = new JSONObject (intent.getStringExtra ("remoteCommand"));
          
          RemoteCommandHandler.enqueueCommand (RemoteCommand.fromJson (json, SystemClock.elapsedRealtime ()));
          RemoteCommandHandler.processPendingCommands (this);
        }
        catch (final Exception e)
        {
          AppLogger.logError ("Excution Service.onstart", e);
        }
      }
      
      // startId 1 is the first start delivered to this instance, so later starts leave the reason
      // unchanged.
      if (startId == 1)
      {
        TrackingService.startReason = intent.hasExtra ("startreason") ? intent.getStringExtra ("startreason") : null;
      }
    }
  }
  
  @Override
  public IBinder onBind (Intent intent)
  {
    // The same ServiceBinder, built with this service, is returned to every client.
    return binder;
  }
  
  @Override
  public void onRebind (Intent intent)
  {
    super.onRebind (intent);
  }
  
  @Override
  public boolean onUnbind (Intent intent)
  {
    super.onUnbind (intent);
    
    // Returning true asks the system to call onRebind when clients bind again later.
    return true;
  }
  
  /**
   * Forwards a location fix to the network service if it should be sent.
   */
  
  public static void handleLocation (final Location location, boolean passToServer, final long systemTime, final long elapsedTime)
  {
    // A fix is meant for the server when the caller asks for it or when its provider is "gps".
    if (! passToServer)
    {
      passToServer = "gps".equals (location.getProvider ());
    }
    
    // A network fix passes only if network sending is enabled with a positive send interval, and
    // only if the controller is absent or its last fix is older than dataRefreshIntervalMs. For
    // example, with 60000 ms, a last fix at elapsed 100000 and a network fix at 170000 give 70000
    // > 60000, so the fix is sent. Fixes from any other provider are dropped unless the caller
    // passed true.
    if (! passToServer && location.getProvider ().equals ("network") && Configuration2.sendNetworkLocation && Configuration2.getNetworkLocationSendInterval () > 0)
    {
      final GpsController controller = TrackingService.instance != null ? TrackingService.instance.controller : null;
      
      passToServer = (controller == null || elapsedTime - controller.getLastFixTime () > Configuration2.dataRefreshIntervalMs);
      
      if (passToServer && controller != null)
      {
        // The controller is told about the accepted network fix and its elapsed time.
        controller.setExternalFixTime (location, elapsedTime);
      }
    }
    
    if (passToServer)
    {
      // Wraps the fix with both its wall clock and its elapsed timestamp before queuing it.
      final TimedLocation timed = new TimedLocation ();
      
      timed.timestamp = systemTime;
      timed.elapsedTime = elapsedTime;
      timed.location = location;
      
      NetworkService.addLocation (timed);
    }
  }
  
  /**
   * Refresh parameters from preferences
   */
  public void refreshSettings ()
  {
    NetworkService.refreshCredentials ();
    
    // The controller is reconfigured only while GPS is active.
    if (GpsController.isActive)
    {
      // The viewer and charging intervals are converted from seconds to milliseconds only when
      // positive, so 0 or negative values pass unchanged. For example, 30 becomes 30000 while 0
      // stays 0.
      int sleepIntervalMs = Configuration2.getGpsUpdateIntervalSecOnViewers ();
      
      if (sleepIntervalMs > 0)
      {
        sleepIntervalMs *= 1000;
      }
      
      int sleepIntervalChargingMsec = Configuration2.getGpsUpdateIntervalSecOnCharging ();
      
      if (sleepIntervalChargingMsec > 0)
      {
        sleepIntervalChargingMsec *= 1000;
      }
      
      // The main interval and the keep-on threshold are converted unconditionally, e.g. 10 s gives
      // 10000 ms.
      controller.configure (Configuration2.getGpsUpdateIntervalSec () * 1000, sleepIntervalMs, sleepIntervalChargingMsec, Configuration2.gpsAccuracyLimit,
          Configuration2.keepGpsOnThresholdSec * 1000);
    }
    
    // The remaining refreshes run on every call, whether or not GPS is active.
    StatusController.syncTrackingService ();
    
    LocationTracker.refreshIfSettingsChanged ();
    
    MoveMonitor.applySettingsChange ();
    
    // Restarts battery sampling only if its interval setting changed.
    BatteryLevelUpdater.refreshInterval ();
    
    WakeLockManager.refresh ();
  }
  
  public void startController ()
  {
    controller.start (this);
  }
  
  public void stopController ()
  {
    controller.stop ();
  }
  
  private void startLocationListener()
  {
    if (TrackingService.serviceThread != null)
    {
      // Location updates are delivered on the service thread's looper.
      LocationTracker.start (this, TrackingService.serviceThread.getLooper());
    }
  }

  private void stopLocationListener()
  {
    LocationTracker.stop ();
  }
  
  // commands
  // --------
  
  public static void launch(Context context)
  {
    launchWithExtras(context, null);
  }
  
  public static void launchWithExtras(Context context, Map<String, String> extras)
  {
    try
    {      
      // An explicit intent for TrackingService in the package of MainActivity.
      // createPackageContext can throw, and the catch below logs that.
      final Intent intent = new Intent(context.createPackageContext(MainActivity.class.getPackage().getName(), 0), TrackingService.class);
      
      if (extras != null)
      {
        for (final Map.Entry<String, String> entry : extras.entrySet ())
        {
          // Each map entry is added as a string extra.
          intent.putExtra (entry.getKey(), entry.getValue());
        }
      }
      
      context.startService(intent);
      
      // Set only if startService did not throw. Any exception is logged and the flag is left
      // unchanged.
      Configuration2.setServiceShouldRun (true);
    }
    catch (Exception ex)
    {
      AppLogger.logError ("TrackingService.launch", ex);
    }
  }
  
  public static void stopTracking ()
  {
    try
    {
      TrackingService instance = TrackingService.instance;
      
      if (instance != null)
      {
        // Acts only when an instance exists; without one, the should-run flag is left as it is.
        Configuration2.setServiceShouldRun (false);
        
        instance.stopSelf();
      }
    }
    catch (Exception e)
    {
      AppLogger.logError ("TrackingService.stopSelf", e);
    }
  }

  public static void processRemoteCommands(Context context, List<RemoteCommandRequest> commands)
  {
    // A single try wraps the whole loop, so an exception aborts the remaining commands in the
    // list.
    try
    {
      // Becomes true after a remote start, so later commands in the same list are queued even
      // before the new instance exists.
      boolean serviceWillStart = false;

      for (final RemoteCommandRequest cmd : commands)
      {
        // closeApp stops the service, closes the main activity, and ignores every other field of
        // this request.
        if (cmd.closeApp)
        {
          stopTracking ();
          
          MainActivity.closeActivity ();
          
          continue;
        }
        
        // Snapshots are taken per request, so the forcestop flags reflect the state before this
        // command runs.
        final boolean running = TrackingService.running;
        final boolean gpsActive = GpsController.isActive;
        
        final RemoteCommand root = new RemoteCommand (SystemClock.elapsedRealtime ());
        
        // Only the first matching flag is used, checked in this order: trackOnce, startGps,
        // stopGps, makeNoise, controlWifi, then a generic command. For example, with the service
        // and GPS both off, trackOnce sets forcestartgps, forcestopgps and forcestopservice all to
        // true.
        if (cmd.trackOnce)
        {
          root.command = "trackonce";
          
          final JSONObject arguments = new JSONObject ();
          
          // track once requires gps-on; gps is stopped again afterwards if it was off before
          arguments.put ("forcestartgps", true);
          
          if (! gpsActive)
          {
            arguments.put ("forcestopgps", true);
          }
          
          // if the service was off it will be started and after the trackOnce-command processing
          // should be stopped again
          if (! running)
          {
            arguments.put ("forcestopservice", true);
          }
          
          if (cmd.replyTo != null)
          {
            arguments.put ("replyTo", cmd.replyTo);
          }
          
          if (cmd.lastKnown)
          {
            arguments.put ("lastKnown", cmd.lastKnown);
          }
          
          root.arguments = arguments.toString ();
        }
        else if (cmd.startGps)
        {
          root.command = "startgps";
        }
        else if (cmd.stopGps)
        {
          root.command = "stopgps";
        }
        else if (cmd.makeNoise)
        {
          root.command = "makenoise";
          
          final JSONObject arguments = new JSONObject ();
          
          arguments.put ("playringtone", cmd.playRingtone);
          arguments.put ("vibrate", cmd.vibrate);
          
          // Duration and volume are omitted when they are zero or negative.
          if (cmd.durationMs > 0)
          {
            arguments.put ("durationMs", cmd.durationMs);
          }
          
          if (cmd.volumeFactor > 0.0f)
          {
            arguments.put ("volumeFactor", cmd.volumeFactor);
          }
          
          if (cmd.forceStopService && ! running)
          {
            // stop the service later again if it was initiated by the command
            arguments.put ("forcestopservice", true);
          }
          
          root.arguments = arguments.toString ();
        }
        else if (cmd.controlWifi)
        {
          root.command = "controlwifi";
          
          final JSONObject arguments = new JSONObject ();
          
          arguments.put ("enableWifi", cmd.enableWifi);
          arguments.put ("disableWifi", cmd.disableWifi);
          
          root.arguments = arguments.toString ();
        }
        else if (cmd.command != null)
        {
          root.command = cmd.command;
          root.arguments = cmd.arguments.toString ();
        }
        
        // A remote start with no other command becomes "startservice", with an empty JSON object
        // as its arguments.
        if (cmd.remoteStart && (root.command == null || "".equals (root.command)))
        {
          root.command = "startservice";
          root.arguments = new JSONObject ().toString ();
        }
        
        // commands which lead to a started service are passed to the service start
        if (cmd.remoteStart)
        {
          final Map<String, String> extras = new HashMap<String, String> ();
          
          extras.put ("remoteStart", "true");
          extras.put ("remoteCommand", root.toJson ().toString ());
          
          // The command travels as the remoteCommand extra that onStart parses and queues, and a
          // refresh is requested from NetworkService.
          TrackingService.launchWithExtras (context, extras);
          
          NetworkService.requestRefresh ();
          
          serviceWillStart = true;
        }
        else if (TrackingService.instance != null || serviceWillStart)
        {
          // serviceWillStart: the remote start and this command are processed together
          RemoteCommandHandler.enqueueCommand (root);
          // Queued and processed at once. With no instance and no earlier remote start in the
          // list, the command is not delivered.
          RemoteCommandHandler.processPendingCommands (context);
        }
      }
    }
    catch (Exception e)
    {
      AppLogger.logError ("TrackingService.processRemoteCommand", e);
    }
  }
  
  private boolean isRtt2Running ()
  {
    try
    {
      final ActivityManager manager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
      
      // Integer.MAX_VALUE asks for every running service.
      final List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices (Integer.MAX_VALUE);
      
      for (final ActivityManager.RunningServiceInfo info : list)
      {
        // A running service whose package name matches makes this true. On an exception the method
        // returns false.
        if ("com.telriria.realtimetracker2".equals (info.service.getPackageName ()))
        {
          return true;
        }
      }
    }
    catch (Exception e)
    {
      AppLogger.logError ("Exception isRtt2ServiceRunning", e);
    }
    
    return false;
  }
  
  @Override
  public void onTaskRemoved(Intent rootIntent)
  {
    // Timers are cancelled right away, before the stop request.
    TimerManager.cancelAll ();
    
    // run after the service has been destroyed
    this.pendingStopAction = new RestartAlarmTask(this);
    
    // stopTracking acts only when the static instance is set. The pending action runs once
    // onDestroy follows.
    stopTracking();
  }
  
  /**
   * Get the current location with an error in the coordinates.
   */
  public static Location getFuzzedLocation()
  {
    Location location = LocationTracker.getLastLocation();
    
    // Only fixes within 2 hours (7200000 ms) of the current wall clock are used; older or missing
    // fixes give null.
    if (location != null && (System.currentTimeMillis() - location.getTime()) < 2 * 3600 * 1000) // up to 2 hours
    {
      // Math.random lies in [0,1), so each offset lies in (-0.5, 0.5] degrees. For example, a
      // random value of 0.2 gives (5 - 2) / 10 = 0.3.
      double fuzz = (5.0 - (Math.random() * 10.0)) / 10;
      // The offsets are applied through the setters of the location object that getLastLocation
      // returned.
      location.setLatitude(location.getLatitude() + fuzz);
      fuzz = (5.0 - (Math.random() * 10.0)) / 10;
      location.setLongitude(location.getLongitude() + fuzz);
    }
    else
    {
      location = null;
    }
    
    return location;
  }
  
  public static void scheduleRestart (int delayMs, boolean restartService, boolean closeApp)
  {
    try
    {
      // Exceptions here, including a null Configuration2.appContext, are only logged.
      final Intent activityIntent = new Intent (Configuration2.appContext, MainActivity.class);

      final Intent serviceIntent = new Intent (Configuration2.appContext, TrackingService.class);
      
      // restartService chooses between restarting the service and reopening the activity. The
      // alarm fires delayMs + 2000 ms from now, e.g. 7 s for a 5000 ms delay.
      final PendingIntent appIntent = restartService ? PendingIntent.getService (Configuration2.appContext, 0, serviceIntent, 0) : PendingIntent.getActivity (Configuration2.appContext, 0, activityIntent, 0);
      
      ((AlarmManager) Configuration2.appContext.getSystemService (Context.ALARM_SERVICE)).set (AlarmManager.RTC, System.currentTimeMillis () + delayMs + 2000, appIntent);
      
      // The delay is converted to whole seconds by integer division, e.g. 5000 gives 5 and 1500
      // gives 1.
      RemoteCommandHandler.scheduleServiceStop (closeApp, true, false, 0, false, delayMs / 1000);
    }
    catch (Exception e)
    {
      AppLogger.logError ("Exception TrackingService.restartApp", e);
    }
  }
}
