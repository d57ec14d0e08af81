package com.telriria.RealtimeTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns a text message "&lt;keyword&gt; &lt;command&gt; [argument]" into a remote command. The
 * keyword (smsInvocationKeyword) must match exactly, the command is case-insensitive. "start" and
 * "stop" start and stop the service; with allowRemoteCommandSms also "trackonce [lastknown]",
 * "startgps", "stopgps", "makenoise [seconds]" and "controlwifi on|off". The sender gets the
 * answers that are sent by SMS.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {
	
	public static String getKeywordSummary(Context context, String keyword) {
		String text = "Configure the password needed to start/stop service via text messaging. Current values: \""
				+ keyword + " start\" starts, \"" + keyword + " stop\" stops the service";
		if (Configuration2.allowRemoteCommandSms) {
			text += ". Remote commands: \"" + keyword + " trackonce [lastknown]\", \"" + keyword + " startgps\", \""
					+ keyword + " stopgps\", \"" + keyword + " makenoise [seconds]\", \"" + keyword + " controlwifi on|off\"";
		}
		return text + ".";
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
				return;
			}
			Configuration2.init(context);
			String keyword = Configuration2.smsInvocationKeyword;
			if (keyword == null || keyword.length() == 0) {
				return;
			}
			
			// The parts of a long message arrive together.
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			if (messages == null || messages.length == 0) {
				return;
			}
			StringBuilder body = new StringBuilder();
			for (SmsMessage message : messages) {
				body.append(message.getMessageBody());
			}
			
			RemoteCommandRequest request = parseCommand(body.toString().trim(), keyword);
			if (request != null) {
				request.replyTo = messages[0].getOriginatingAddress();
				List<RemoteCommandRequest> requests = new ArrayList<RemoteCommandRequest>();
				requests.add(request);
				TrackingService.processRemoteCommands(context, requests);
			}
		} catch (Exception e) {
			AppLogger.logError("Exception SmsBroadcastReceiver.onReceive", e);
		}
	}
	
	/**
	 * Returns null when the text is not a command.
	 */
	private static RemoteCommandRequest parseCommand(String text, String keyword) {
		if (!text.startsWith(keyword)) {
			return null;
		}
		String rest = text.substring(keyword.length());
		if (rest.length() == 0 || !Character.isWhitespace(rest.charAt(0))) {
			return null;
		}
		String[] words = rest.trim().toLowerCase(Locale.US).split("\\s+");
		String argument = words.length > 1 ? words[1] : null;
		
		RemoteCommandRequest request = new RemoteCommandRequest();
		if (words[0].equals("start")) {
			request.remoteStart = true;
		} else if (words[0].equals("stop")) {
			request.closeApp = true;
		} else if (!Configuration2.allowRemoteCommandSms) {
			return null;
		} else if (words[0].equals("trackonce")) {
			request.trackOnce = true;
			request.lastKnown = "lastknown".equals(argument);
			request.remoteStart = true;
		} else if (words[0].equals("startgps")) {
			request.startGps = true;
			request.remoteStart = true;
		} else if (words[0].equals("stopgps")) {
			request.stopGps = true;
		} else if (words[0].equals("makenoise")) {
			request.makeNoise = true;
			request.playRingtone = true;
			request.vibrate = true;
			if (argument != null && argument.matches("[0-9]{1,6}")) {
				request.durationMs = Integer.parseInt(argument) * 1000L;
			}
			// A service started for the noise stops again afterwards.
			request.forceStopService = true;
			request.remoteStart = true;
		} else if (words[0].equals("controlwifi") && ("on".equals(argument) || "off".equals(argument))) {
			request.controlWifi = true;
			request.enableWifi = "on".equals(argument);
			request.disableWifi = "off".equals(argument);
			request.remoteStart = true;
		} else {
			return null;
		}
		return request;
	}
}
