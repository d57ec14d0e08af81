/*
 * Thread that waits five seconds and then, under ForegroundNotifier.ringtoneLock, stops and clears
 * whatever ringtone is current; any exception is swallowed.
 */
package com.telriria.RealtimeTracker;

final class MessageRingtoneStopper extends Thread {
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
