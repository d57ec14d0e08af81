/*
 * Thread started after a viewer-change ringtone; five seconds later it stops and nulls the shared
 * ForegroundNotifier ringtone under its lock, ignoring errors.
 */
package com.telriria.RealtimeTracker;

final class ViewerRingtoneStopper extends Thread {
  @Override
  public void run() {
    // Stop the ringtone after 5 seconds
    try {
      Thread.sleep(5000L);
      synchronized(ForegroundNotifier.ringtoneLock) {
        if (ForegroundNotifier.ringtone != null) {
          ForegroundNotifier.ringtone.stop();
          ForegroundNotifier.ringtone = null;
        }
      }
    }
    catch(Exception e) {

    }
  }
}
