package com.telriria.RealtimeTracker;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Runs the remote commands on the tracking service. Commands wait in a queue until the service
 * runs; results go to the server and, when the arguments name a replyTo number, by SMS.
 */
public class RemoteCommandHandler {
	
	/**
	 * Noise duration when the command gives none.
	 */
	private static final long defaultNoiseDurationMs = 30000;
	
	private static final Object lock = new Object();
	private static List<RemoteCommand> pendingCommands = new ArrayList<RemoteCommand>();
	
	/**
	 * Arguments of the track-once command waiting for its fix, or null.
	 */
	private static JSONObject trackOnceArguments = null;
	
	/**
	 * Arguments of the running makenoise command, or null.
	 */
	private static JSONObject makeNoiseArguments = null;
	
	/**
	 * Satellite counts of the last status while a track-once waits; -1 before any status.
	 */
	private static int satellitesInView = -1;
	private static int satellitesUsed = -1;
	
	public static void enqueueCommand(RemoteCommand command) {
		synchronized (lock) {
			pendingCommands.add(command);
		}
	}
	
	/**
	 * Runs every queued command, oldest first. Without a running service they stay queued.
	 */
	public static void processPendingCommands(Context context) {
		while (TrackingService.instance != null) {
			RemoteCommand command;
			synchronized (lock) {
				if (pendingCommands.isEmpty()) {
					return;
				}
				command = pendingCommands.remove(0);
			}
			executeCommand(context, command);
		}
	}
	
	private static void executeCommand(Context context, RemoteCommand command) {
		String name = command.command;
		try {
			TrackingService service = TrackingService.instance;
			if (name == null || service == null) {
				return;
			}
			JSONObject arguments = command.arguments != null && command.arguments.length() > 0 ? new JSONObject(command.arguments) : new JSONObject();
			
			if (name.equals("trackonce")) {
				trackOnce(context, service, arguments);
			} else if (name.equals("startgps")) {
				if (!GpsController.isActive) {
					service.startController();
				}
				sendResult(name, "GPS started", arguments);
			} else if (name.equals("stopgps")) {
				service.stopController();
				sendResult(name, "GPS stopped", arguments);
			} else if (name.equals("makenoise")) {
				makeNoise(context, command, arguments);
			} else if (name.equals("controlwifi")) {
				WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				String result = "Wifi unchanged";
				if (arguments.optBoolean("enableWifi")) {
					result = wifiManager.setWifiEnabled(true) ? "Wifi enabled" : "Enabling wifi failed";
				} else if (arguments.optBoolean("disableWifi")) {
					result = wifiManager.setWifiEnabled(false) ? "Wifi disabled" : "Disabling wifi failed";
				}
				sendResult(name, result, arguments);
			} else if (name.equals("startservice")) {
				sendResult(name, "Service started", arguments);
			} else if (name.equals("gpsextracommands")) {
				// Keys: time, xtra, deleteAidingData and deleteAidingInfo (the aiding data to delete,
				// see XtraManager).
				XtraOperationResult result = XtraManager.sendExtraCommands(context, arguments.optBoolean("time"), arguments.optBoolean("xtra"),
						arguments.optBoolean("deleteAidingData"), arguments.optJSONObject("deleteAidingInfo"));
				sendResult(name, "deleteAidingSent: " + result.deleteAidingSent + ", timeInjected: " + result.timeInjected + ", xtraInjected: " + result.xtraInjected, arguments);
			} else {
				sendResult(name, "Unknown command", arguments);
			}
		} catch (Exception e) {
			AppLogger.logError("Exception RemoteCommandHandler.executeCommand " + name, e);
			sendResult(name, "Error: " + e.getMessage(), null);
		}
	}
	
	private static void trackOnce(Context context, TrackingService service, JSONObject arguments) {
		if (arguments.optBoolean("lastKnown")) {
			// The newer of the last GPS and network locations is sent at once.
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location last = locationManager != null ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			Location network = LocationTracker.getLastLocation();
			if (last == null || (network != null && network.getTime() > last.getTime())) {
				last = network;
			}
			sendResult("trackonce", last != null ? "Last known location: " + describeLocation(last) : "No last known location", arguments);
		}
		
		synchronized (lock) {
			trackOnceArguments = arguments;
			satellitesInView = -1;
			satellitesUsed = -1;
		}
		
		if (arguments.optBoolean("forcestartgps") && !GpsController.isActive) {
			service.startController();
		}
		// The satellite status tells why no fix came, if none does.
		service.controller.setGpsStatusRequested(true, true);
		service.controller.forceLocationUpdate();
	}
	
	/**
	 * Called by GpsController with the first tracked fix after forceLocationUpdate, or with null
	 * when the GPS search timed out.
	 */
	public static void onTrackOnceLocation(Location location) {
		JSONObject arguments;
		String result;
		synchronized (lock) {
			arguments = trackOnceArguments;
			trackOnceArguments = null;
			if (location != null) {
				result = describeLocation(location);
			} else {
				result = "No GPS fix" + (satellitesInView >= 0 ? ". Satellites in view: " + satellitesInView + ", used in fix: " + satellitesUsed : "");
			}
		}
		if (arguments == null) {
			return;
		}
		
		sendResult("trackonce", result, arguments);
		
		TrackingService service = TrackingService.instance;
		if (service != null) {
			service.controller.setGpsStatusRequested(false, true);
		}
		
		// GpsController is inside its location or timeout handling here, so GPS and the service are
		// stopped from elsewhere once it returns.
		if (arguments.optBoolean("forcestopservice")) {
			scheduleServiceStop(false, true, false, 0, false, 0);
		} else if (arguments.optBoolean("forcestopgps") && service != null && TrackingService.serviceThread != null) {
			TrackingService.serviceThread.handler.post(new StopGpsTask(service));
		}
	}
	
	/**
	 * Keeps the satellite counts for the answer of a waiting track-once command.
	 */
	public static void onGpsStatusChanged(GpsStatus status) {
		if (status == null) {
			return;
		}
		int inView = 0;
		int used = 0;
		for (GpsSatellite satellite : status.getSatellites()) {
			inView++;
			if (satellite.usedInFix()) {
				used++;
			}
		}
		synchronized (lock) {
			satellitesInView = inView;
			satellitesUsed = used;
		}
	}
	
	private static void makeNoise(Context context, RemoteCommand command, JSONObject arguments) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// RingtoneVibrationThread restores both when the noise ends.
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int ringerMode = audioManager.getRingerMode();
		
		long durationMs = arguments.optLong("durationMs", defaultNoiseDurationMs);
		double volumeFactor = Math.min(1.0, arguments.optDouble("volumeFactor", 1.0));
		
		MediaPlayer player = null;
		if (arguments.optBoolean("playringtone")) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) Math.ceil(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumeFactor), 0);
			player = new MediaPlayer();
			try {
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
				player.setLooping(true);
				player.prepare();
				player.start();
			} catch (Exception e) {
				// Without a playable ringtone only the vibration runs; the thread still restores
				// the audio state.
				AppLogger.logError("Exception RemoteCommandHandler.makeNoise", e);
				player.release();
				player = null;
			}
		}
		
		Vibrator vibrator = null;
		if (arguments.optBoolean("vibrate")) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates 1 s, pauses 0.5 s, repeated until the thread cancels it.
			vibrator.vibrate(new long[] {0, 1000, 500}, 0);
		}
		
		synchronized (lock) {
			makeNoiseArguments = arguments;
		}
		
		// The duration counts from when the command was received.
		new RingtoneVibrationThread(command.createdAt, durationMs, player, vibrator, audioManager, streamVolume, ringerMode, context).start();
	}
	
	public static void onMakeNoiseCompleted(Context context, boolean completed) {
		JSONObject arguments;
		synchronized (lock) {
			arguments = makeNoiseArguments;
			makeNoiseArguments = null;
		}
		sendResult("makenoise", completed ? "Noise finished" : "Noise failed", arguments);
		
		if (arguments != null && arguments.optBoolean("forcestopservice")) {
			scheduleServiceStop(false, true, false, 0, false, 0);
		}
	}
	
	/**
	 * closeApp closes the app's screens at once. After delaySeconds, stopService stops tracking
	 * (with switchDataOff, mobile data is switched off first; with killProcess, the process is
	 * killed once the service stopped or waitSeconds ran out); without stopService, switchDataOff
	 * only switches mobile data off.
	 */
	public static void scheduleServiceStop(boolean closeApp, boolean stopService, boolean switchDataOff, int waitSeconds, boolean killProcess, int delaySeconds) {
		if (closeApp) {
			MainActivity.closeActivity();
		}
		if (stopService) {
			new DelayedServiceStopper(delaySeconds * 1000, switchDataOff, killProcess, waitSeconds).start();
		} else if (switchDataOff) {
			new DelayedMobileDataSwitchOff(delaySeconds * 1000).start();
		}
	}
	
	private static String describeLocation(Location location) {
		return String.format(Locale.US, "%.6f,%.6f, accuracy %.0f m, %s, %s", location.getLatitude(), location.getLongitude(),
				location.getAccuracy(), location.getProvider(), new Date(location.getTime()));
	}
	
	/**
	 * The server always gets the result; a replyTo number in the arguments also gets it by SMS.
	 */
	private static void sendResult(String command, String result, JSONObject arguments) {
		NetworkService.addCommandResult(command, result);
		
		String replyTo = arguments != null && !arguments.isNull("replyTo") ? arguments.optString("replyTo", null) : null;
		if (replyTo != null && replyTo.length() > 0) {
			try {
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendMultipartTextMessage(replyTo, null, smsManager.divideMessage(command + ": " + result), null, null);
			} catch (Exception e) {
				AppLogger.logError("Exception RemoteCommandHandler.sendResult SMS", e);
			}
		}
	}
	
	/**
	 * Stops GPS after a track-once command that started it.
	 */
	private static final class StopGpsTask implements Runnable {
		private final TrackingService service;
		
		StopGpsTask(TrackingService service) {
			this.service = service;
		}
		
		@Override
		public void run() {
			if (TrackingService.instance == service) {
				service.stopController();
			}
		}
	}
}
