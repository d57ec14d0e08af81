/*
 * Parses a JSON news response and, when its id qualifies, posts a DelayedNotificationRunnable to
 * the activity's handler after a delay. Positive ids are stored through Configuration2, so later
 * responses with the same or a lower id are skipped.
 */
package com.telriria.RealtimeTracker;

import org.json.JSONObject;

class NewsResponseHandler implements TextCallback{

	final GenericMapActivity activity;
	/**
	 * True for a response fetched at startup; only then is id -100 shown.
	 */
	final boolean startup;
	
	NewsResponseHandler(GenericMapActivity activity, boolean startup){
		this.activity = activity;
		this.startup = startup;
	}
	
	@Override
	public void onText(String response) {
		// A null response is dropped silently.
		if(response != null){
			
			try {

				JSONObject json = new JSONObject(response);
				final int newsId = json.getInt("id");
				final Object message = json.get("message");
				// Optional field: a missing key or JSON null gives null.
				final String upgradeAppId = !json.isNull("upgrade_app_id") ? json.getString("upgrade_app_id") : null; 
				
				// Defaults to 30000 ms; any parse error drops the notification.
				final int delayMs = !json.isNull("delayMs") ? json.getInt("delayMs") : 30000;

				// Shows a newer positive newsId, -100 only at startup, and -101 always; a missing
				// or JSON null message shows nothing.
				if(((newsId > 0 && Configuration2.getNewsId() < newsId) || (newsId == -100 && startup) || newsId == -101)
					&& message != null && message != JSONObject.NULL){
					
					// For example, with stored id 3 an id of 5 is shown and stored, and a repeat 5
					// is skipped.
					if(newsId > 0){
						// Stored at once so the same news is not scheduled twice.
						Configuration2.setNewsId(newsId);
					}
					
					activity.handler.postDelayed(new DelayedNotificationRunnable(this, newsId, upgradeAppId, message), delayMs);
				}
			} catch (Exception e) {
			}
		}
	}	
}
