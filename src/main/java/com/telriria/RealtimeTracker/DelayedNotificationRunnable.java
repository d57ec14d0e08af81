/*
 * Runs a queued notification: a positive newsId is stored through Configuration2, then the
 * message, which must be a String, is shown as a confirmation dialog handled by MarketOpener when
 * upgradeAppId is set, or otherwise as a plain dialog acknowledged through
 * NotificationAcknowledgeCallback.
 */
package com.telriria.RealtimeTracker;

class DelayedNotificationRunnable implements Runnable{
	final NewsResponseHandler owner;
	final int newsId;
	final String upgradeAppId;
	final Object message;
	
	DelayedNotificationRunnable(NewsResponseHandler owner, int newsId, String upgradeAppId, Object message){
		this.owner = owner;
		this.newsId = newsId;
		this.upgradeAppId = upgradeAppId;
		this.message = message;
	}
	@Override
	public void run() {
		try{
			if(newsId > 0){
				Configuration2.setNewsId(newsId);
			}
		
			if(upgradeAppId != null){
				AlertDialogUtil.showConfirmationDialog(owner.activity, "Notification", (String)message, new MarketOpener(this));
			}else{
				AlertDialogUtil.showMessageDialog(owner.activity, "Notification", (String)message, new NotificationAcknowledgeCallback(this));
			}
		}catch(Exception ex){
		}
	}	
}
