package com.telriria.RealtimeTracker;

class ProcessKillerThread extends Thread {
	
	final StopTrackingListener owner;
	ProcessKillerThread(StopTrackingListener owner){
		this.owner = owner;
	}
	public void run() {
		try{
			//give Tracking service max. 20 seconds to shutdown, then
			//kill the process
			for (int i = 0; i < 20; i++) {
				Thread.sleep(1000);
				// Checked once per second, so the kill comes at most about one second after
				// running turns false.
				if (!TrackingService.running){
					android.os.Process.killProcess(android.os.Process.myPid());
					return;
				}
			}
			//kill the process anyway after the timeout
			android.os.Process.killProcess(android.os.Process.myPid());
		}catch(Throwable t){
		}
	}
}
