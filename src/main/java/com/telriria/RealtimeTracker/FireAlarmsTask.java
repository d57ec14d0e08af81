package com.telriria.RealtimeTracker;

// Runnable — fires all due alarms when a short delay is handled by the Handler
// instead of the AlarmManager.
final class FireAlarmsTask implements Runnable {
    FireAlarmsTask() {
    }

    /**
     * true marks the Handler path so handlerScheduled is cleared. Exceptions from callbacks are
     * logged rather than thrown on the Handler's thread.
     */
    public void run() {
        try {
            TimerManager.fireDueAlarms(true);
        }
        catch (Exception e) {
            AppLogger.logError("Exception on Timer Manager handler Runnable", e);
        }

    }
}
