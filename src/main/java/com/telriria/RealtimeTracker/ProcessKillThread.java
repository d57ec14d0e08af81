/*
 * Kills the app process once TrackingService.running is false, checking once a second. After 20
 * checks it kills the process anyway, and any throwable while waiting ends the thread with no
 * kill.
 */
package com.telriria.RealtimeTracker;

import android.os.Process;

class ProcessKillThread extends Thread {
    final ExitConfirmListener outer;

    ProcessKillThread(ExitConfirmListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        int i = 0;
        while (i < 20) {
            try {
                Thread.sleep(1000);
                if (!TrackingService.running) {
                    Process.killProcess(Process.myPid());
                    return;
                }
                i++;
            } catch (Throwable th) {
                return;
            }
        }
        Process.killProcess(Process.myPid());
    }
}
