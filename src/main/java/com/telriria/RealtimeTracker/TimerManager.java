/*
 * Keeps a static list of pending alarms sorted by trigger time in elapsedRealtime milliseconds and
 * arms one system wakeup for the earliest entry. scheduleAlarm inserts an entry and re-arms when
 * it becomes first; fireDueAlarms takes every due entry under the lock, re-arms for the next one,
 * then runs the callbacks. setSystemAlarm uses either a Handler post, which keeps the CPU forced
 * on through WakeLockManager, or AlarmManager broadcasts to AlarmReceiver, sometimes with a backup
 * alarm 2 s later. init must run before anything is armed; cancelAll disarms everything and clears
 * the context.
 */
package com.telriria.RealtimeTracker;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager
{
	/**
	 * Sorted ascending by triggerTime, and an entry with an equal time goes after the existing
	 * ones; always accessed under lock.
	 */
	private static List pendingAlarms = new ArrayList();
	private static final Object lock = new Object();
	private static Context context;
	private static AlarmManager alarmManager;
	private static Timer timer;
	private static Intent alarmIntent = null;
	private static PendingIntent pendingIntent = null;
	private static PendingIntent windowPendingIntent = null;

	/**
	 * The last armed delay and absolute trigger time; fireDueAlarms reads them only for its delay
	 * warning.
	 */
	private static long sleepDuration;
	private static long alarmTime;

	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class.
	 */
	private static Handler handler = new Handler();
	/**
	 * True while a Handler post is pending; fireDueAlarms releases the forced CPU wake only when
	 * it is false.
	 */
	private static boolean handlerScheduled = false;
	private static Runnable handlerRunnable = new FireAlarmsTask();

	/**
	 * Startup readings of both clocks; uptimeMillis stops in deep sleep while elapsedRealtime does
	 * not, so the gap between the two logged differences shows time spent asleep.
	 */
	private static long startupUptime = SystemClock.uptimeMillis();
	private static long startupElapsed = SystemClock.elapsedRealtime();

	public static void scheduleAlarm(long pIntervalMillis, TimerCallback pCallback, int pRequestCode, boolean pOverwriteExisting)
	{
		long triggerTime;
		// Negative intervals become 120000 ms; zero is kept and makes the entry due at once.
		if (pIntervalMillis < 0) {
			AppLogger.logMessage("Invalid Alarm with "+pIntervalMillis+" ms was set. Setting to 2 minutes delay.");
			pIntervalMillis = 2*60*1000;
		}
		triggerTime = SystemClock.elapsedRealtime() + pIntervalMillis;

		TimerEntry newEntry = new TimerEntry();
		newEntry.triggerTime = triggerTime;
		newEntry.callback = pCallback;
		newEntry.requestCode = pRequestCode;

		synchronized(lock){
			// cancelAlarm takes the same monitor again, which Java allows, and removes all earlier
			// entries for this callback and code before the insert.
			if (pOverwriteExisting)
				cancelAlarm(pCallback, pRequestCode);

			Iterator i = pendingAlarms.iterator(); // Must be in synchronized block
			int position = 0;
			while (i.hasNext()){
				TimerEntry entry = (TimerEntry) i.next();
				if (entry.triggerTime > triggerTime)
					break;
				position++;
			}

			pendingAlarms.add(position, newEntry);
			if (position == 0) { // The alarm must be set to fire earlier than the previously first scheduled entry
				setSystemAlarm(pIntervalMillis);
			}
		}

	}

	public static void cancelAlarm(TimerCallback pCallback, int pRequestCode)
	{
		synchronized(lock) {
			int i = pendingAlarms.size()-1;
			while (i>=0){
				TimerEntry entry = (TimerEntry) pendingAlarms.get(i);
				// A negative request code matches every code, callbacks are compared by identity,
				// and walking backwards keeps the indices valid while removing.
				if ((pRequestCode < 0 || entry.requestCode == pRequestCode) && entry.callback == pCallback )
				{
					pendingAlarms.remove(i);
				}
				i--;
			}
		}
	}

	public static void fireDueAlarms(boolean pFromHandler) {
		long now = SystemClock.elapsedRealtime();
		List entriesDue = new ArrayList();
		long delay;
		synchronized(lock){

			// A handler run clears the flag first, so the wake release below happens unless
			// setSystemAlarm posts again.
			if (pFromHandler)
				handlerScheduled = false;
			// The delay is measured from the last armed alarmTime: armed for 10000 and called at
			// 13500 gives 3500, which is logged if above alarmDelayWarningMs.
			if (DebugFlags.alarmDelayWarningMs > 0 && (delay=now-alarmTime)>DebugFlags.alarmDelayWarningMs) {
				long startupTicksNonSleepDiff = SystemClock.uptimeMillis() - startupUptime;
				long startupAllTicksDiff = SystemClock.elapsedRealtime() - startupElapsed;
				AppLogger.logMessage("TimerManager " + DebugFlags.alarmDelayWarningMs + " " + Configuration2.timerManagerMode + " warning: Alarm manager delay: " + delay + ". Configured sleep duration: " + sleepDuration + ". CalledFromHandler: " + pFromHandler + ", startupTicksNonSleepDiff: " + startupTicksNonSleepDiff + ", startupAllTicksDiff: " + startupAllTicksDiff);
			}

			// Due entries are taken from the head up to the first future one, which re-arms for
			// its remaining time; an empty list arms nothing.
			while (pendingAlarms.size() > 0) {
				TimerEntry topEntry = (TimerEntry) pendingAlarms.get(0);
				if (topEntry.triggerTime <= now)
					entriesDue.add(pendingAlarms.remove(0));
				else {
					setSystemAlarm(topEntry.triggerTime-now);
					break;
				}
			}
		}

		// Callbacks run after the lock is released, so other threads can schedule or cancel
		// meanwhile; a callback that adds a new first entry re-arms through scheduleAlarm.
		Iterator it = entriesDue.iterator();
		while (it.hasNext()){
			TimerEntry entryDue = (TimerEntry) it.next();
			entryDue.callback.onAlarm(entryDue);
		}

		// Check if the CPU awake is no longer required now
		synchronized (lock){
			// If a callback or the re-arm above posted to the handler, handlerScheduled is true
			// and the CPU stays forced on.
			if (!handlerScheduled)
				WakeLockManager.setForceCpuOn(false);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setSystemAlarm(long pTriggerDelay)
	{
		// Before init or after cancelAll the context is null and nothing is armed, though the
		// entry stays in the list.
		final Context c = context;

		if (c != null) {
			// Earlier intents are cancelled first, so only one set of AlarmManager wakeups is
			// armed at a time.
			if (pendingIntent != null)
				alarmManager.cancel(pendingIntent);
			if (windowPendingIntent != null)
				alarmManager.cancel(windowPendingIntent);

			long triggerTime = SystemClock.elapsedRealtime() + pTriggerDelay;
			alarmTime = triggerTime;
			sleepDuration = pTriggerDelay;

			// With TIMER_ON_SHORT, delays below minimumAlarmManagerIntervalMs go through the
			// Handler; with a 5000 ms minimum, a 500 ms delay is posted instead of sent to
			// AlarmManager.
			if (Configuration2.timerManagerMode == TimerMode.TIMER_ON_SHORT && pTriggerDelay < Configuration2.minimumAlarmManagerIntervalMs)
			{
				handler.removeCallbacks(handlerRunnable);
				handlerScheduled = true;
				WakeLockManager.setForceCpuOn(true);
				handler.postDelayed(handlerRunnable,pTriggerDelay);
			} else {
				// Request code 1 marks the main alarm, and FLAG_ONE_SHOT lets the PendingIntent be
				// used once.
				pendingIntent = PendingIntent.getBroadcast(c, 1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);

				// From KitKat on, set is inexact, so the exact modes use setExact and the others
				// setWindow with a 1000 ms window.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (Configuration2.timerManagerMode == TimerMode.EXACT_AND_WINDOW || Configuration2.timerManagerMode == TimerMode.EXACT || Configuration2.timerManagerMode == TimerMode.TIMER_ON_SHORT)
						alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
					else
						alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, 1000, pendingIntent);

					// The two backup modes arm a second broadcast with request code 2, 2000 ms
					// after the first.
					if (Configuration2.timerManagerMode == TimerMode.EXACT_AND_WINDOW || Configuration2.timerManagerMode == TimerMode.DOUBLE_WINDOW) {
						windowPendingIntent = PendingIntent.getBroadcast(c, 2, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
						alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime + 2000, 1000, windowPendingIntent);
					}
				} else {
					// Before KitKat set is exact, and TIMER_ON_SHORT also arms the backup alarm
					// here.
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
					if (Configuration2.timerManagerMode == TimerMode.EXACT_AND_WINDOW || Configuration2.timerManagerMode == TimerMode.DOUBLE_WINDOW || Configuration2.timerManagerMode == TimerMode.TIMER_ON_SHORT) {
						windowPendingIntent = PendingIntent.getBroadcast(c, 2, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
						alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime + 2000, windowPendingIntent);
					}
				}
			}
		}

	}

	/**
	 * Must run before scheduleAlarm can arm anything; it also creates the Timer used by
	 * scheduleTask.
	 */
	public static void init(Context pContext){
		context = pContext;
		alarmManager = (AlarmManager) pContext.getSystemService (Context.ALARM_SERVICE);
		timer = new Timer();
		alarmIntent = new Intent(pContext, AlarmReceiver.class);
	}

	/**
	 * Pending entries are kept; only the armed wakeups, the handler post and the Timer are
	 * dropped, and later arming does nothing until init runs again.
	 */
	public static void cancelAll()
	{
		synchronized (lock){
			if (pendingIntent != null && context != null)
				alarmManager.cancel(pendingIntent);
			if (windowPendingIntent != null && context != null)
				alarmManager.cancel(windowPendingIntent);
			handlerScheduled = false;
			WakeLockManager.setForceCpuOn(false);
			handler.removeCallbacks(handlerRunnable);

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			context = null;
		}
	}

	/**
	 * Returns false before init or after cancelAll; Timer.schedule needs pPeriodMs to be positive.
	 */
	public static boolean scheduleTask(TimerTask pTask, long pDelayMs, long pPeriodMs)
	{
        if (timer != null)
		{
			timer.schedule(pTask, pDelayMs, pPeriodMs);
			return true;
		}
        else
			return false;

    }
}
