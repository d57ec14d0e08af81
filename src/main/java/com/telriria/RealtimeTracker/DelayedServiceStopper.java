/*
 * Background thread that first sleeps delayMillis, then, if asked, turns mobile data off and waits
 * one more second before stopping tracking. When killAfterWait is set it checks
 * TrackingService.running once a second for at most waitSeconds seconds and then kills its own
 * process whether or not the service has stopped; with waitSeconds 0 the kill follows stopTracking
 * at once. Any error ends the thread silently.
 */
package com.telriria.RealtimeTracker;

final class DelayedServiceStopper extends Thread {
  final int delayMillis;
  final boolean switchDataOffFirst;
  final boolean killAfterWait;
  final int waitSeconds;

  DelayedServiceStopper(int delayMillis, boolean switchDataOffFirst, boolean killAfterWait, int waitSeconds) {
    this.delayMillis = delayMillis;
    this.switchDataOffFirst=switchDataOffFirst;
    this.killAfterWait=killAfterWait;
    this.waitSeconds=waitSeconds;
  }

  @Override
  public void run() {
    try {
      Thread.sleep(delayMillis);
      if(switchDataOffFirst) {
        DataConnectionSwitcher.setMobileData(false, true);
        Thread.sleep(1000);
      }
      // Stop tracking
      TrackingService.stopTracking();
      if(killAfterWait) {
        for(int i=0;i<waitSeconds;i++) {
          Thread.sleep(1000);
          if(!TrackingService.running) {
            break;
          }
        }
        // Kill the process once the service has stopped or the wait has run out
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    }
    catch(Throwable t) {

    }
  }
}
