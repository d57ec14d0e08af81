/*
 * Tests remote commands from two sources. Commands queued on the server are fetched, run and
 * reported back by the running service. Text messages that begin with the configured keyword reach
 * the service as a start intent carrying the command. results() reads the reports the server
 * received, keyed by lower-case command name, and started() decodes the command from the next
 * queued start intent. The tests cover which flag of a server command wins, how text commands are
 * parsed or refused, and how trackonce answers by SMS and undoes only what it started itself.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;

public class RemoteCommandTest extends ServiceTest {

	/** The results the server got, command to result. */
	private Map<String, String> results() {
		// A second report for the same command overwrites the first, so the map's size counts
		// distinct commands; the tests wait on that size.
		Map<String, String> results = new LinkedHashMap<String, String>();
		for (JSONObject result : server.getCommandResults()) {
			results.put(result.optString("command"), result.optString("result"));
		}
		return results;
	}

	private void keyword(String keyword, boolean remoteCommands) {
		// commit rather than apply writes the settings synchronously, so the next sms() already
		// sees the new keyword.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("smsInvocationKeyword", keyword)
				.putBoolean("allowRemoteCommandSms", remoteCommands).commit();
	}

	/** The command the next start intent of the service carries, or null when none was started. */
	private JSONObject started() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) {
			return null;
		}
		// The arguments arrive as a JSON string inside the command, so they are parsed a second
		// time to allow getJSONObject on them.
		JSONObject command = new JSONObject(intent.getStringExtra("remoteCommand"));
		command.put("arguments", new JSONObject(command.getString("arguments")));
		return command;
	}

	@Test
	public void serverCommandsRunOnTheServiceAndReportBack() throws Exception {
		account(false);
		server.queueCommand("bob", new JSONObject().put("startGps", true));
		server.queueCommand("bob", new JSONObject().put("controlWifi", true).put("disableWifi", true));
		server.queueCommand("bob", new JSONObject().put("makeNoise", true).put("vibrate", true).put("durationMs", 2000));
		startService(new Intent(app, TrackingService.class));
		// Only two reports arrive at once, because makenoise reports when its 2000 ms of noise
		// end; the clock is moved on 3 s below to finish it.
		assertTrue(waitFor(5000, () -> results().size() == 2));
		assertTrue(GpsController.isActive);
		assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		assertTrue(waitFor(5000, () -> results().size() == 3));
		assertFalse(shadowOf(vibrator).isVibrating());

		server.queueCommand("bob", new JSONObject().put("stopGps", true));
		server.queueCommand("bob", new JSONObject().put("remoteStart", true));
		// requestRefresh makes the service ask the server now instead of at its next poll. stopgps
		// reports right away, while remoteStart only queues a start intent that reports once
		// startNext delivers it.
		NetworkService.requestRefresh();
		assertTrue(waitFor(5000, () -> results().size() == 4));
		startNext();
		assertTrue(waitFor(5000, () -> results().size() == 5));
		assertFalse(GpsController.isActive);
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("startgps", "GPS started");
		expected.put("controlwifi", "Wifi disabled");
		expected.put("makenoise", "Noise finished");
		expected.put("stopgps", "GPS stopped");
		expected.put("startservice", "Service started");
		assertEquals(expected, results());
	}

	@Test
	public void textMessageTracksOnceAnswersTheSenderAndStopsTheServiceAgain() throws Exception {
		account(false);
		keyword("Secret", true);
		// No service is running yet, so the text message queues a start intent, and startNext
		// builds a fresh service carrying the trackonce command.
		sms("49170123456", "Secret trackonce");
		startNext();
		assertTrue(GpsController.isActive);
		fix(48.1, 11.5);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Waits for both the report and the SMS reply, since they need not arrive in the same
		// step.
		assertTrue(waitFor(5000, () -> results().containsKey("trackonce") && sms.getLastSentMultipartTextMessageParams() != null));
		// The report begins with the fix's coordinates to six decimals, then its 10 m accuracy and
		// the provider.
		assertTrue(results().get("trackonce").startsWith("48.100000,11.500000, accuracy 10 m, gps"));
		ShadowSmsManager.TextMultipartParams answer = sms.getLastSentMultipartTextMessageParams();
		// The reply goes back to the sender's number with a plus added in front.
		assertEquals("+49170123456", answer.getDestinationAddress());
		assertEquals("trackonce: " + results().get("trackonce"), answer.getParts().get(0));
		// Since trackonce started the service itself, the service stops itself again once the
		// answer is out.
		assertTrue(waitFor(5000, () -> shadowOf(service.get()).isStoppedBySelf()));
	}

	@Test
	public void trackOnceWhileRunningStopsTheGpsItStartedButNotTheService() throws Exception {
		account(false);
		keyword("Secret", true);
		startService(new Intent(app, TrackingService.class));
		sms("4917", "Secret trackonce");
		startNext();
		assertTrue(GpsController.isActive);
		fix(48.1, 11.5);
		// Here the service was already running, so trackonce turns off only the GPS it switched on
		// and leaves the service going.
		assertTrue(waitFor(5000, () -> !GpsController.isActive));
		assertTrue(waitFor(5000, () -> results().containsKey("trackonce")));
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void textMessagesNeedTheKeywordAndAKnownCommand() throws Exception {
		account(false);
		keyword("Secret", false);
		// With remote commands off, only start gets through. The keyword is case-sensitive and
		// must be the first word, followed by a space, while the command word matches in any case,
		// as START shows.
		sms("4917", "Secret trackonce");
		sms("4917", "secret start");
		sms("4917", "Secretstart");
		sms("4917", "Hello Secret start");
		assertNull(started());
		sms("4917", "Secret START");
		assertEquals("startservice", started().getString("command"));

		keyword("Secret", true);
		// An unknown word, a bad controlwifi argument and stopgps sent by text are all refused.
		sms("4917", "Secret dance");
		sms("4917", "Secret controlwifi maybe");
		sms("4917", "Secret stopgps");
		assertNull(started());
		// The makenoise argument is in seconds, so 5 gives durationMs 5000, next to fixed
		// ringtone, vibrate and forcestopservice flags.
		sms("4917", "Secret makenoise 5");
		assertEquals("{\"playringtone\":true,\"vibrate\":true,\"durationMs\":5000,\"forcestopservice\":true}",
				started().getJSONObject("arguments").toString());
		// A non-numeric duration is left out rather than refusing the command.
		sms("4917", "Secret makenoise loud");
		assertFalse(started().getJSONObject("arguments").has("durationMs"));
		// trackonce carries the sender with a plus as replyTo, and the lastknown word sets
		// lastKnown.
		sms("4917", "Secret trackonce lastknown");
		JSONObject trackOnce = started().getJSONObject("arguments");
		assertEquals("+4917", trackOnce.getString("replyTo"));
		assertTrue(trackOnce.getBoolean("lastKnown"));

		// With the keyword cleared, even a text that worked before is ignored.
		keyword("", true);
		sms("4917", "Secret start");
		assertNull(started());
	}

	@Test
	public void serverCommandsTakeTheFirstFlagAndReportUnknownOnes() throws Exception {
		account(false);
		keyword("Secret", false);
		// Of two flags in one command only the first is used, so this command reports startgps
		// alone.
		server.queueCommand("bob", new JSONObject().put("startGps", true).put("stopGps", true));
		// controlWifi without disableWifi leaves Wi-Fi as it is and reports Wifi unchanged.
		server.queueCommand("bob", new JSONObject().put("controlWifi", true));
		server.queueCommand("bob", new JSONObject().put("command", "dance"));
		// A command can also be named in its command field, with a nested arguments object; the
		// keys of deleteAidingInfo reach the location shadow as extras.
		server.queueCommand("bob", new JSONObject().put("command", "gpsextracommands").put("arguments",
				new JSONObject().put("deleteAidingData", true).put("deleteAidingInfo", new JSONObject().put("ephemeris", true).put("almanac", true))));
		startService(new Intent(app, TrackingService.class));
		assertTrue(waitFor(5000, () -> results().size() == 4));
		assertEquals("GPS started", results().get("startgps"));
		assertEquals("Wifi unchanged", results().get("controlwifi"));
		assertEquals("Unknown command", results().get("dance"));
		assertEquals("deleteAidingSent: true, timeInjected: false, xtraInjected: false", results().get("gpsextracommands"));
		// The TreeSet sorts the keys so the check does not depend on the extras' order.
		assertEquals("[almanac, ephemeris]", new java.util.TreeSet<String>(DeviceShadows.Location.lastExtras.keySet()).toString());

		// stop gets through with remote commands off, as start does, and the running service stops
		// itself.
		sms("4917", "Secret stop");
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
