/*
 * Calls NetworkService.selectServer(false, null) off the calling thread and discards any
 * exception.
 */
package com.telriria.RealtimeTracker;

class ServerSyncThread extends Thread {
	final GenericMapActivity activity;
	ServerSyncThread(GenericMapActivity activity){
		this.activity = activity;
	}	
	
	@Override
	public void run() {
		try{
			NetworkService.selectServer(false, null);
		}catch(Exception ex){
		}
	}
}
