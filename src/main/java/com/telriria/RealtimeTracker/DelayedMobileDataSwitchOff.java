/*
 * Background thread that waits a given delay and then calls
 * DataConnectionSwitcher.setMobileData(false, true).
 */
package com.telriria.RealtimeTracker;

final class DelayedMobileDataSwitchOff extends Thread {
  /**
   * The delay in milliseconds, passed directly to Thread.sleep.
   */
  final int delayMillis;

  DelayedMobileDataSwitchOff(int delayMillis) {
    this.delayMillis = delayMillis;
  }

  @Override
  public void run() {
    try {
      // Waits delayMillis, then switches mobile data; nothing else is done here.
      Thread.sleep(delayMillis);
      DataConnectionSwitcher.setMobileData(false, true);


    }
    catch(Exception e) {

    }
  }
}
