/*
 * Handles push messages delivered through Google Cloud Messaging on the IntentService worker
 * thread. The event name is read from the extras, and each event can start the tracking service,
 * show or clear a custom notification, request a network refresh, ping back or switch the server.
 * Events other than startservice, show_notification and remove_notification are acted on only
 * while TrackingService.running is true. Any Throwable is logged, and the wakeful intent is then
 * completed in every case.
 */
package com.telriria.RealtimeTracker;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GCMIntentService extends IntentService {
	
	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		try {
			Bundle extras = intent.getExtras();
			
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			
			// Only regular "gcm" messages that carry extras are processed.
			if (!extras.isEmpty() && !"send_error".equals(messageType) && "gcm".equals(messageType)) {
				String event = null;

				// The event name comes from telriria_msg_type, with collapse_key as the fallback.
				if (intent.hasExtra("telriria_msg_type")) {
					event = intent.getExtras().getString(
							"telriria_msg_type");
				}
				else if (intent.hasExtra("collapse_key")) {
					event = intent.getExtras().getString(
							"collapse_key");
				}
				
				if (event != null) {
					if (event.equals("startservice")) {
						// The service is launched only when it is stopped, marked as remoteStart
						// with an optional startreason, and a refresh is requested in either case.
						if (TrackingService.running == false) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("remoteStart", "true");

							if (intent.hasExtra("startreason")) {
								String reason= intent.getExtras().getString(
										"startreason");

								params.put("startreason", reason);
							}
							TrackingService.launchWithExtras(this, params);
						}
						NetworkService.requestRefresh();
					}
					else if (event.equals("show_notification")) {

						// Only the exact string "true" suppresses the notification while tracking
						// is stopped.
						boolean skipIfStopped = "true".equals(intent.getStringExtra("skipIfServiceStopped"));
						
						if ((TrackingService.running || !skipIfStopped) && intent.hasExtra("message")) {
							String msg = intent.getStringExtra("message");
							String tickerText = intent.getStringExtra("tickerText");
							String contentTitle = intent.getStringExtra("contentTitle");
							String contentText = intent.getStringExtra("contentText");
							String contentAppendix = intent.getStringExtra("contentAppendix");
							String severityStr = intent.getStringExtra("severity");
							String msgType = intent.getStringExtra("msgtype");

							int severity = -1;
							if (severityStr != null) {
								// Severity defaults to -1. A value that is not a number throws,
								// the outer catch logs it, and no notification is shown.
								severity = Integer.valueOf(severityStr);
							}
							
							if ("geofencealert".equals(msgType) && contentText == null) {
								// fallback if no geo-fence text has been provided
								contentText = "Geo-fence notification";
							}
							
							Map<String, String> startupParams = null;
							if (intent.hasExtra("startupParams")) {
								// Turns the JSON object into a flat string map. For example,
								// {"tab":2} becomes "tab" mapped to "2" through getString.
								JSONObject json = new JSONObject(intent.getStringExtra("startupParams"));
								if (json != null) {
									startupParams = new HashMap<String, String>();
									Iterator<String> iter = json.keys();
									while (iter.hasNext()) {
										String key = iter.next();
										startupParams.put(key, json.getString(key));
									}
								}
							}
							
							ForegroundNotifier.showCustomNotification(getApplicationContext(), skipIfStopped, severity, tickerText, contentTitle, contentText, contentAppendix, msg, startupParams);
						}
					}
					else if (event.equals("remove_notification")) {
						ForegroundNotifier.cancelMessageNotification(this);
					}
					
					// While the service is stopped, these events are ignored.
					if (TrackingService.running) {
						if (event.equals("chatmessage")) {
							NetworkService.requestRefresh();
						}
						else if (event.equals("viewers_changed")) {
							NetworkService.requestRefresh();
						}
						else if (event.equals("chatmessage")) {

							NetworkService.requestRefresh();
						}
						else if (event.equals("remotecommand")) {

							NetworkService.requestRefresh();
						}
						else if (event.equals("gcmping")) {
							NetworkService.pingGcm();
						}
						else if (event.equals("disable_ads")) {
							// no action for this message
						}
						else if (event.equals("appconfig")) {
							// Obtain the deploy host sent by the server, if available
							String host = null;
							if (intent.hasExtra("host")) {
								if (intent.getExtras() != null) {
									host = intent.getStringExtra("host");
								}
							}
							// The host may be null when the message does not carry one.
							NetworkService.selectServer(true, host);
						}
					}
				}
			}
		}
		catch (Throwable t) {
			AppLogger.logError("Exception gcmintentservice", t);
		}
		
		// Placed outside the try block so the wake lock is released even after a failure.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
