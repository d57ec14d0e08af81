/*
 * Static state shared by three kinds of threads. Producers append to queues that each have their
 * own lock, and then call wake. The worker made by start drains those queues once per runCycle,
 * then sleeps in waitForWork until it is woken or the wait planned by scheduleNext ends. The
 * blocking account and settings calls skip the queues and post on a client of their own. Login
 * state lives in volatile fields plus a generation counter, so a credential change during a login
 * throws that login's result away. Nothing runs on the worker before start, and call and
 * callForError refuse to work until then.
 */
package com.telriria.RealtimeTracker;

import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.telriria.RealtimeTracker.billing.PurchaseVerification;
import com.telriria.RealtimeTracker.billing.WalletPurchase;

/**
 * Client of the backend server. A worker thread (start to stop) logs in, uploads positions,
 * battery, chat messages, command results and the error log, and polls viewers, messages,
 * commands and the friends' positions. The other calls block their caller and go to the server
 * directly. Every request is a form-encoded POST (GET for news and icons) carrying username and
 * password, and every answer is JSON; an application error is an answer with "error" set, and
 * "login" there means unknown user or wrong password.
 *
 * The server address is a setting: the key "serverUrl" of the default shared preferences, else
 * the system property "rtt.serverUrl". No host is built in.
 */
public class NetworkService {

	/**
	 * Values of loginState. runCycle calls login() for every value except LOGGED_IN, so after
	 * either error state the next cycle logs in again.
	 */
	private static final int NOT_LOGGED_IN = 0;
	private static final int LOGGED_IN = 1;
	private static final int LOGIN_ERROR = 2;
	private static final int NET_ERROR = 3;

	/** Poll interval while the map or another screen of the app is visible, or a listener is set. */
	private static final long FOREGROUND_POLL_MS = 15000;
	/** Poll interval while viewers watch; the viewer count is valid for 70 s. */
	private static final long VIEWERS_POLL_MS = 60000;
	/** Poll interval while a GPS search runs. */
	private static final long GPS_SEARCH_POLL_MS = 30000;
	/** Retry interval after a connection error. */
	private static final long ERROR_RETRY_MS = 60000;
	/** Buffered points sent per upload. */
	private static final int MAX_UPLOAD_POINTS = 100;
	/**
	 * addError keeps at most 50 entries of at most 4000 characters each, so one uploaded log holds
	 * at most 200,000 characters plus 50 newlines.
	 */
	private static final int MAX_ERRORS = 50;
	private static final int MAX_ERROR_LENGTH = 4000;
	/** How long stop() waits for the worker, twice. */
	private static final long STOP_WAIT_MS = 3000;

	/**
	 * Returned by callForError and verifyPurchase while running is false, that is before start or
	 * after stop.
	 */
	private static final String NOT_RUNNING_TEXT = "Please start the service first.";

	/** Base of every request, ending with "/"; null while no server is configured. */
	public static String serverUrl = withSlash(System.getProperty("rtt.serverUrl"));
	/**
	 * Both are filled by loadVersionInfo and sent with every post; until then they go out as ""
	 * and "0".
	 */
	public static String clientVersion = "";
	public static int appVersion = 0;

	/** Set by TimeoutTask: the scheduled poll is due, friends' positions included. */
	public static volatile boolean forceLocationUpdate = false;
	/** Wakes the worker. */
	public static final SignalLatch signal = new SignalLatch();

	/**
	 * running and worker are written under scheduleLock. isCurrentWorker needs both, so an old
	 * worker thread ends its loop once stop cleared worker or a later start replaced it.
	 */
	private static volatile boolean running = false;
	private static volatile Thread worker = null;
	/**
	 * Both are guarded by scheduleLock. timer is null while stopped, which turns scheduleNext into
	 * a no-op.
	 */
	private static Timer timer = null;
	private static TimeoutTask pendingTimeout = null;
	private static final Object scheduleLock = new Object();
	private static Context context = null;
	/**
	 * Created once and kept across stop and start. It stays null when TrackPointDbHelper failed;
	 * every use checks for that, so the offline buffer is then skipped.
	 */
	private static TrackPointDbHelper db = null;

	/**
	 * Written by the worker and, without a lock, by refreshCredentials and resetLoginState on
	 * other threads; login() uses loginGeneration to decide whether its own result still counts.
	 */
	private static volatile int loginState = NOT_LOGGED_IN;
	/** Counts the times the login was forgotten, so a login under way doesn't outlive a change. */
	private static volatile int loginGeneration = 0;
	/**
	 * True while a LoginError or NetworkError status message added by setErrorState has not been
	 * removed yet.
	 */
	private static volatile boolean errorShown = false;
	/**
	 * Result of the last runCycle. nextWaitMs uses ERROR_RETRY_MS only when this is false and
	 * loginState is NET_ERROR.
	 */
	private static volatile boolean lastCycleOk = true;
	private static volatile String user = null;
	private static volatile String pass = null;
	/** Server time minus device time, in ms. */
	private static volatile long serverTimeOffset = 0;
	/**
	 * Set once selectServer got an answer without an error. loadServerUrl clears it when the
	 * configured host changes, so the server is asked again.
	 */
	private static volatile boolean serverSelected = false;

	/**
	 * Set by wake and cleared by waitForWork under the signal lock, so a wake that comes while a
	 * cycle runs is not lost.
	 */
	private static volatile boolean wakeRequested = false;
	private static volatile boolean uiVisible = false;
	/**
	 * Cleared by fetchFriends only after an accepted answer, so a failed fetch is tried again next
	 * cycle.
	 */
	private static volatile boolean friendsRequested = false;
	private static volatile ResultCallback listener = null;
	/** elapsedRealtime until which switchOn keeps mobile data on. */
	private static volatile long dataHoldUntil = 0;

	/**
	 * The worker takes entries from these queues under each queue's own lock and sends them
	 * outside it, so producers never wait for the network.
	 */
	private static final List<TimedLocation> locations = new LinkedList<TimedLocation>();
	private static volatile BatteryInfo battery = null;
	private static final List<JSONObject> outMessages = new LinkedList<JSONObject>();
	private static final List<JSONObject> inMessages = new ArrayList<JSONObject>();
	private static final List<WebRequest> requests = new LinkedList<WebRequest>();
	/**
	 * Keyed by the full URL followed by one "key=value" line per parameter. Entries are only ever
	 * added or replaced, never removed.
	 */
	private static final Map<String, CachedAnswer> answerCache = new HashMap<String, CachedAnswer>();
	private static final List<String> errors = new LinkedList<String>();
	private static final List<NamedPair> commandResults = new LinkedList<NamedPair>();

	private static class CachedAnswer {
		byte[] body;
		/**
		 * elapsedRealtime in ms when the answer arrived; compared against maxAgeSec in
		 * executeWebRequest.
		 */
		long time;
	}

	// ---------------------------------------------------------------- life cycle

	/**
	 * Starts the worker thread and its timer. Does nothing while already running.
	 */
	public static void start(Context ctx) {
		synchronized (scheduleLock) {
			if (running) {
				return;
			}
			// Kept for GcmHelper.initialize after a login and for
			// TrackingService.processRemoteCommands.
			context = ctx;
			loadServerUrl(ctx);
			// Every start logs in again, even when an earlier run ended logged in.
			loginState = NOT_LOGGED_IN;
			refreshCredentials();
			// A failure leaves db null and only posts a status message; the service still starts,
			// just without the offline buffer.
			if (db == null) {
				try {
					db = new TrackPointDbHelper(ctx);
				} catch (Exception ex) {
					AppLogger.logError("Exception NetworkService.start TrackPointDbHelper", ex);
					ForegroundNotifier.addStatusMessage(StatusMessage.LocationBufferDBCorrupt);
				}
			}
			running = true;
			// A daemon timer, so it never keeps the process alive by itself. PeriodicTask first
			// runs one dataRefreshIntervalMs from now, then every interval.
			timer = new Timer("NetworkServiceTimer", true);
			timer.schedule(new PeriodicTask(), Configuration2.dataRefreshIntervalMs, Configuration2.dataRefreshIntervalMs);
			// The worker is created and started under scheduleLock, so stop can't run between
			// setting running and publishing worker.
			worker = new Thread(new ServiceUpdateTask(), "NetworkService");
			worker.start();
		}
	}

	/**
	 * Ends the worker and the timer, keeps unsent positions in the offline buffer (TrackSync only)
	 * and closes the shared HTTP client. Blocks until the worker ended or a few seconds passed.
	 * Safe to call more than once.
	 */
	public static void stop() {
		Thread w;
		synchronized (scheduleLock) {
			// Cleared first, so every isCurrentWorker check in the worker fails from now on.
			running = false;
			w = worker;
			worker = null;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			pendingTimeout = null;
		}
		// Lets the worker leave waitForWork at once instead of sleeping up to
		// dataRefreshIntervalMs.
		wake();
		// When stop runs on the worker itself, join would only sleep out the full wait, so it is
		// skipped.
		if (w != null && w != Thread.currentThread()) {
			try {
				// Waits up to 3 s, then closes the client and waits up to 3 s more: at most 6 s in
				// all.
				w.join(STOP_WAIT_MS);
				if (w.isAlive()) {
					// closing the client ends a request that still waits for the server
					HttpHelper.closeSharedClient();
					w.join(STOP_WAIT_MS);
				}
			} catch (InterruptedException ex) {
				// stop anyway
			}
		}
		HttpHelper.closeSharedClient();
		// Empties the position queue in every case; with db null the queued points are dropped.
		bufferQueuedLocations();
		// ends the push registration retries of GcmRegisterThread
		GcmHelper.active = false;
		// Set last, after the worker had time to end, so a login it finished meanwhile does not
		// leave LOGGED_IN behind.
		loginState = NOT_LOGGED_IN;
	}

	/**
	 * The worker loop, run by ServiceUpdateTask on the thread start created.
	 */
	public static void run() {
		while (isCurrentWorker()) {
			forceLocationUpdate = false;
			boolean ok = false;
			try {
				// Any Throwable, Errors included, is logged and counts as a failed cycle, so the
				// loop keeps going.
				ok = runCycle();
			} catch (Throwable ex) {
				AppLogger.logError("Exception NetworkService.run", ex);
			}
			lastCycleOk = ok;
			// stop or a new start may have run during the cycle; the loop then ends without
			// planning another poll.
			if (!isCurrentWorker()) {
				break;
			}
			scheduleNext();
			// Returns at once when wake was called or forceLocationUpdate is set; otherwise it
			// waits at most dataRefreshIntervalMs.
			waitForWork(Configuration2.dataRefreshIntervalMs);
		}
	}

	public static boolean isRunning() {
		return running;
	}

	public static boolean isLoggedIn() {
		return loginState == LOGGED_IN;
	}

	public static boolean isInErrorState() {
		// NOT_LOGGED_IN counts as neither logged in nor an error.
		return loginState == LOGIN_ERROR || loginState == NET_ERROR;
	}

	/**
	 * Takes the credentials from Configuration2; a change forgets the login and wakes the worker.
	 */
	public static void refreshCredentials() {
		String u = Configuration2.getUsername();
		String p = Configuration2.getPassword();
		// equal treats two nulls as equal, so a missing username that stays missing is no change.
		boolean changed = !equal(u, user) || !equal(p, pass);
		user = u;
		pass = p;
		if (changed) {
			// Only a LoginError that was shown is withdrawn here; a shown NetworkError stays until
			// login() succeeds.
			if (loginState == LOGIN_ERROR && errorShown) {
				errorShown = false;
				ForegroundNotifier.removeStatusMessage(StatusMessage.LoginError);
			}
			// A login already on its way sees the new generation and throws its success away.
			loginGeneration++;
			loginState = NOT_LOGGED_IN;
			wake();
		}
	}

	/**
	 * Forgets login and server time, for example after the device clock changed.
	 */
	public static void resetLoginState() {
		loginGeneration++;
		loginState = NOT_LOGGED_IN;
		// With 0, fetchFriends takes device time as server time until the next answer carries
		// serverTime.
		serverTimeOffset = 0;
		wake();
	}

	public static void requestRefresh() {
		wake();
	}

	/**
	 * Fetches the friends and their positions now; they arrive through FriendListUpdater.setFriends.
	 */
	public static void requestLocation() {
		friendsRequested = true;
		wake();
	}

	/**
	 * A GPS search started or stopped: the next poll is planned again.
	 */
	public static void refreshSchedule() {
		scheduleNext();
		wake();
	}

	/**
	 * @param suspended false while a screen of the app is visible: the worker then polls at the
	 *                  foreground rate and fetches the friends' positions.
	 */
	public static void setSuspended(boolean suspended) {
		uiVisible = !suspended;
		scheduleNext();
		// Going to the background only plans the next poll again, now with a longer wait; the
		// worker is not woken.
		if (!suspended) {
			wake();
		}
	}

	public static void setListener(ResultCallback callback) {
		listener = callback;
		scheduleNext();
		wake();
	}

	public static void clearListener() {
		listener = null;
	}

	// ---------------------------------------------------------------- data in

	public static void addLocation(TimedLocation location) {
		synchronized (locations) {
			locations.add(location);
		}
		wake();
	}

	/**
	 * Keeps the latest battery reading; it goes with the next upload.
	 */
	public static void setBatteryMonitor(BatteryInfo info) {
		// Only the newest reading is kept. uploadLocations clears it after a successful upload
		// unless a newer one replaced it meanwhile.
		battery = info;
	}

	/**
	 * @param toUserId the receiver, -1 for the viewers of the website
	 */
	public static void addMessage(String text, long toUserId) {
		JSONObject message = new JSONObject();
		try {
			message.put("to", toUserId);
			message.put("message", text);
			// The wall-clock time of queuing, not of sending; sendMessages passes it on as text.
			message.put("clienttime", System.currentTimeMillis());
		} catch (JSONException ex) {
			AppLogger.logError("Exception NetworkService.addMessage", ex);
			return;
		}
		synchronized (outMessages) {
			outMessages.add(message);
		}
		wake();
	}

	/**
	 * Returns the received messages (UserMessage JSON) and forgets them. Never null.
	 */
	public static List<JSONObject> drainMessages() {
		synchronized (inMessages) {
			// Copy and clear happen under one lock, so a message added by pollStatus lands either
			// in this result or in the next one.
			List<JSONObject> result = new ArrayList<JSONObject>(inMessages);
			inMessages.clear();
			return result;
		}
	}

	public static boolean hasMessages() {
		synchronized (inMessages) {
			return !inMessages.isEmpty();
		}
	}

	/**
	 * Keeps a log text for upload; works before start. The oldest entries are dropped beyond 50.
	 */
	public static void addError(String message) {
		if (message == null) {
			return;
		}
		// Longer texts keep their first 4000 characters.
		if (message.length() > MAX_ERROR_LENGTH) {
			message = message.substring(0, MAX_ERROR_LENGTH);
		}
		synchronized (errors) {
			errors.add(message);
			// Drops from the front: after 51 adds, the first entry is gone.
			while (errors.size() > MAX_ERRORS) {
				errors.remove(0);
			}
		}
	}

	/**
	 * Queues the result of a remote command for upload.
	 */
	public static void addCommandResult(String command, String result) {
		synchronized (commandResults) {
			commandResults.add(new NamedPair(command, result));
		}
		wake();
	}

	/**
	 * Runs a request on the worker and hands its answer, or null on failure, to the callback.
	 *
	 * @param relUrl      path below serverUrl, with its query
	 * @param params      POST parameters; null or empty sends a GET
	 * @param forceReload ignore a cached answer
	 * @param maxAgeSec   age up to which a cached answer is used; -1 for any age
	 * @param cacheResult keep the answer for later requests of the same URL
	 */
	public static void queueRequest(String relUrl, List<NamedPair> params, TextCallback callback, boolean forceReload, int maxAgeSec, boolean cacheResult) {
		WebRequest request = new WebRequest();
		request.url = relUrl;
		if (params != null) {
			request.params.addAll(params);
		}
		request.forceReload = forceReload;
		request.cacheResult = cacheResult;
		request.textCallback = callback;
		// executeWebRequest calls bytesCallback when it is set, so the text reaches the caller
		// through this wrapper only.
		request.bytesCallback = new ByteToTextCallback(callback);
		request.maxAgeSec = maxAgeSec;
		synchronized (requests) {
			requests.add(request);
		}
		wake();
	}

	/**
	 * GET of an absolute URL; the answer text, or null on failure. Runs on the worker while the
	 * service runs, else on the calling thread.
	 */
	public static String getString(String absUrl, boolean isJson) {
		ResponseHolder holder = new ResponseHolder();
		WebRequest request = new WebRequest();
		request.url = absUrl;
		request.isJson = isJson;
		request.textCallback = new TextResultHandler(holder);
		request.bytesCallback = new ByteToTextCallback(request.textCallback);
		// Only another thread may hand the request to the worker; the worker waiting for its own
		// queue would never serve it.
		if (running && worker != Thread.currentThread()) {
			synchronized (requests) {
				requests.add(request);
			}
			wake();
			// connect and read timeouts of the worker's request plus its current cycle
			int waits = (Configuration2.httpConnectTimeoutMs + Configuration2.httpReadTimeoutMs) / 50;
			for (int i = 0; i < waits && !holder.ready && running; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					break;
				}
			}
			if (holder.ready) {
				return holder.text;
			}
			// Not served in time: taken back from the queue so the worker won't run it later, then
			// run on this thread.
			synchronized (requests) {
				requests.remove(request);
			}
			// The worker may have finished the request between the last check and its removal.
			if (holder.ready) {
				return holder.text;
			}
		}
		// A client of its own, since the worker's shared client may be busy.
		executeWebRequest(request, true);
		return holder.text;
	}

	/**
	 * Checks for a news item on a thread of its own; the answer goes to the callback.
	 */
	public static void fetchNews(TextCallback callback, boolean ignored) {
		if (serverUrl == null) {
			// Loaded here because NewsFetchThread may run before start ever set the address.
			loadServerUrl(Configuration2.appContext);
		}
		new NewsFetchThread(callback).start();
	}

	// ---------------------------------------------------------------- versions, helpers

	public static void loadVersionInfo(Context ctx) {
		loadServerUrl(ctx);
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// versionName may be null; "" is sent then.
			clientVersion = info.versionName != null ? info.versionName : "";
			appVersion = info.versionCode;
		} catch (Exception ex) {
			AppLogger.logError("Exception NetworkService.loadVersionInfo", ex);
		}
	}

	public static int getAppVersion() {
		return appVersion;
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String md5(String text) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] hash = digest.digest(text.getBytes("UTF-8"));
		// BigInteger with signum 1 reads the hash as unsigned, and %032x pads with leading zeros,
		// so a digest that starts with 0x00 still gives 32 digits.
		return String.format("%032x", new BigInteger(1, hash));
	}

	public static boolean isNetworkError(Throwable ex) {
		return HttpHelper.isNetworkError(ex);
	}

	// ---------------------------------------------------------------- account (AccountActivity)

	/**
	 * Checks the credentials with the server. Null when they are valid, else the error text.
	 */
	public static String login(String username, String password) {
		loadServerUrl(Configuration2.appContext);
		// Uses the given credentials rather than the stored ones, on a client of its own, and
		// doesn't need the service running.
		JSONObject answer = post("login.php", username, password, true, null);
		if (answer == null) {
			return StatusMessage.NetworkError.text;
		}
		// A "login" error comes back as the LoginError text, and any other error as the server's
		// own text.
		return errorText(answer);
	}

	/**
	 * Creates an account. Null on success, else the error text.
	 */
	public static String register(String username, String password) {
		loadServerUrl(Configuration2.appContext);
		JSONObject answer = post("register.php", username, password, true, null);
		if (answer == null) {
			return StatusMessage.NetworkError.text;
		}
		return errorText(answer);
	}

	// ---------------------------------------------------------------- friends

	/**
	 * Asks to see another user. Null when the request could not be sent.
	 */
	public static FriendLimitResponse addFriend(String username) {
		// call returns null while the service is stopped, so this returns null then as well.
		JSONObject answer = call("addfriend.php", pairs("friend", username));
		if (answer == null) {
			return null;
		}
		try {
			if (isLoginError(answer)) {
				// The raw "login" code is replaced by the readable text before FriendLimitResponse
				// reads the answer.
				answer.put("error", StatusMessage.LoginError.text);
			}
			return FriendLimitResponse.fromJson(answer);
		} catch (JSONException ex) {
			AppLogger.logError("Exception NetworkService.addFriend", ex);
			return null;
		}
	}

	/**
	 * The users with a friend request between them and this user. Null on failure.
	 */
	public static List<FriendInfo> getFriendAuthorizations() {
		JSONObject answer = call("friends.php", null);
		// Any error, "login" included, gives null, just like a failed connection.
		if (answer == null || errorText(answer) != null) {
			return null;
		}
		try {
			List<FriendInfo> result = new ArrayList<FriendInfo>();
			// Throws when "friends" is missing, and one bad entry throws too; either way the whole
			// result becomes null.
			JSONArray friends = answer.getJSONArray("friends");
			for (int i = 0; i < friends.length(); i++) {
				result.add(FriendInfo.fromJson(friends.getJSONObject(i)));
			}
			return result;
		} catch (JSONException ex) {
			AppLogger.logError("Exception NetworkService.getFriendAuthorizations", ex);
			return null;
		}
	}

	/**
	 * @param friendContext false: the friend's request to see this user (accept grants it, else it
	 *                      is removed); true: this user's request to see the friend
	 * @return null on success, else the error text
	 */
	public static String replyFriendRequest(long friendId, boolean friendContext, boolean accept) {
		return callForError("replyfriend.php", pairs("friendId", String.valueOf(friendId),
				"friendContext", flag(friendContext), "accept", flag(accept)));
	}

	/**
	 * Hides (disabled true) or shows a friend on this user's map. Null on success, else the error
	 * text.
	 */
	public static String updateFriendRequest(long friendId, boolean friendContext, boolean disabled) {
		return callForError("friendvisibility.php", pairs("friendId", String.valueOf(friendId),
				"flag", flag(friendContext), "disabled", flag(disabled)));
	}

	// ---------------------------------------------------------------- private regions, track limits

	public static List<GeoBounds> getPrivateRegions() {
		JSONObject answer = call("privateregions.php", null);
		if (answer == null || errorText(answer) != null) {
			return null;
		}
		try {
			List<GeoBounds> result = new ArrayList<GeoBounds>();
			JSONArray regions = answer.getJSONArray("regions");
			for (int i = 0; i < regions.length(); i++) {
				result.add(GeoBounds.fromJson(regions.getJSONObject(i)));
			}
			return result;
		} catch (JSONException ex) {
			AppLogger.logError("Exception NetworkService.getPrivateRegions", ex);
			return null;
		}
	}

	/**
	 * Null on success, else the error text. Never throws.
	 */
	public static String setPrivateRegions(List<GeoBounds> regions) {
		try {
			JSONArray array = new JSONArray();
			// A null list sends an empty array, "[]".
			if (regions != null) {
				for (GeoBounds region : regions) {
					array.put(region.toJson());
				}
			}
			return callForError("setprivateregions.php", pairs("regions", array.toString()));
		} catch (Exception ex) {
			AppLogger.logError("Exception NetworkService.setPrivateRegions", ex);
			return StatusMessage.NetworkError.text;
		}
	}

	public static AutotrackSettings getTrackDisplayConfig() {
		JSONObject answer = call("trackconfig.php", null);
		if (answer == null || errorText(answer) != null) {
			return null;
		}
		try {
			return AutotrackSettings.fromJson(answer);
		} catch (JSONException ex) {
			AppLogger.logError("Exception NetworkService.getTrackDisplayConfig", ex);
			return null;
		}
	}

	/**
	 * Sends the settings under the keys AutotrackSettings.fromJson reads; an unset limit (-1) is
	 * left out. Null on success, else the error text.
	 */
	public static String saveTrackDisplayConfig(AutotrackSettings settings) {
		List<NamedPair> params = new ArrayList<NamedPair>();
		// addLimit sends only values above -1, so an unset limit's key is not sent at all.
		addLimit(params, "FRIEND_AUTOTRACK_MAX_OFFSET_END", settings.friendAutotrackMaxOffsetEnd);
		addLimit(params, "FRIEND_AUTOTRACK_MAX_OFFSET_NOW", settings.friendAutotrackMaxOffsetNow);
		addLimit(params, "FRIEND_AUTOTRACK_MIN_DATE", settings.friendAutotrackMinDate);
		params.add(new NamedPair("FRIEND_AUTOTRACK_IGNORE_LIMIT_OWN_TRACK", String.valueOf(settings.friendAutotrackIgnoreLimitOwnTrack)));
		addLimit(params, "OWN_AUTOTRACK_MAX_OFFSET_END", settings.ownAutotrackMaxOffsetEnd);
		addLimit(params, "OWN_AUTOTRACK_MAX_OFFSET_NOW", settings.ownAutotrackMaxOffsetNow);
		addLimit(params, "OWN_AUTOTRACK_MIN_DATE", settings.ownAutotrackMinDate);
		params.add(new NamedPair("OWN_AUTOTRACK_IGNORE_LIMIT_SELF_VIEWING", String.valueOf(settings.ownAutotrackIgnoreLimitSelfViewing)));
		return callForError("settrackconfig.php", params);
	}

	// ---------------------------------------------------------------- guest access, mail

	/**
	 * Guest access: the guest password and the level. Null on failure.
	 */
	public static GuestAccess getGuestViewLevel() {
		JSONObject answer = call("guestlevel.php", null);
		if (answer == null || errorText(answer) != null) {
			return null;
		}
		GuestAccess entry = new GuestAccess();
		entry.password = str(answer, "guestpassword");
		// -1 when "level" is missing. When no mask matches, entry.level keeps the value
		// GuestAccess gave it; when several match, the last one wins.
		int mask = answer.optInt("level", -1);
		for (AllowedUsers level : AllowedUsers.values()) {
			if (level.getMask() == mask) {
				entry.level = level;
			}
		}
		return entry;
	}

	/**
	 * Sets who may see this user's positions and the guest password. Null on success, else the
	 * error text.
	 */
	public static String setGuestViewLevel(AllowedUsers level, String password) {
		// A null password is sent as "".
		return callForError("setguestlevel.php", pairs("level", String.valueOf(level.getMask()),
				"guestpassword", password == null ? "" : password));
	}

	/**
	 * Sends the guest link by mail through the server. The server's answer text, or null when
	 * sending failed.
	 */
	public static String sendMail(String recipient, String body, boolean flag) {
		JSONObject answer = call("sendmail.php", pairs("recipient", recipient, "body", body, "flag", flag(flag)));
		if (answer == null) {
			return null;
		}
		String error = errorText(answer);
		// Gives the error text when there is one, else "message"; null also comes back when the
		// answer has neither.
		return error != null ? error : str(answer, "message");
	}

	// ---------------------------------------------------------------- purchases

	/**
	 * Friend limit now, its schedule and the friend slots on offer; both lists are never null.
	 * Null on failure.
	 */
	public static FriendSlotSchedule getFriendSlotInfo() {
		JSONObject answer = call("friendslots.php", null);
		if (answer == null || errorText(answer) != null) {
			return null;
		}
		try {
			FriendSlotSchedule schedule = FriendSlotSchedule.fromJson(answer);
			// Replaced by empty lists, so callers can iterate without null checks.
			if (schedule.getSlots() == null) {
				schedule.setSlots(new ArrayList());
			}
			if (schedule.getProducts() == null) {
				schedule.setProducts(new ArrayList());
			}
			return schedule;
		} catch (JSONException ex) {
			AppLogger.logError("Exception NetworkService.getFriendSlotInfo", ex);
			return null;
		}
	}

	/**
	 * Whether the server lets the user buy the product, with the sku and payload to buy it with.
	 * Null on failure.
	 */
	public static PurchaseInfo checkPurchase(String username, String product, int amount, int durationValue, String durationUnit) {
		// Needs the service running, although post itself doesn't. The caller's username goes with
		// the stored password.
		if (!running) {
			return null;
		}
		List<NamedPair> params = pairs("product", product, "amount", String.valueOf(amount),
				"durationValue", String.valueOf(durationValue), "durationUnit", durationUnit);
		JSONObject answer = post("checkpurchase.php", username, Configuration2.getPassword(), true, params);
		if (answer == null || errorText(answer) != null) {
			return null;
		}
		try {
			return PurchaseInfo.fromJson(answer);
		} catch (JSONException ex) {
			AppLogger.logError("Exception NetworkService.checkPurchase", ex);
			return null;
		}
	}

	/**
	 * Lets the server verify a purchase. Never null; without a decision of the server,
	 * errorMessage is set, so nothing is granted or consumed.
	 */
	public static PurchaseVerification verifyPurchase(WalletPurchase purchase) {
		PurchaseVerification result = new PurchaseVerification();
		if (!running) {
			result.errorMessage = NOT_RUNNING_TEXT;
			return result;
		}
		JSONObject answer = call("verifypurchase.php", pairs("sku", purchase.getSku(), "payload", purchase.getPayload()));
		if (answer == null) {
			result.errorMessage = StatusMessage.NetworkError.text;
			return result;
		}
		// The precedence is a server errorMessage first, then "error", then a missing "valid". The
		// result fields are read only when none of them applies.
		result.errorMessage = str(answer, "errorMessage");
		if (result.errorMessage == null) {
			result.errorMessage = errorText(answer);
		}
		if (result.errorMessage == null && !answer.has("valid")) {
			result.errorMessage = "No verification result.";
		}
		if (result.errorMessage == null) {
			result.valid = answer.optBoolean("valid", false);
			result.resultCode = answer.optInt("resultCode", 0);
			result.resultText = str(answer, "resultText");
			result.needsConsume = answer.optBoolean("needsConsume", false);
		}
		return result;
	}

	// ---------------------------------------------------------------- push, server choice

	/**
	 * Sends the push registration id. True when the server took it.
	 */
	public static boolean registerGcm(String registrationId) {
		JSONObject answer = call("registergcm.php", pairs("regid", registrationId));
		return answer != null && errorText(answer) == null;
	}

	public static void pingGcm() {
		call("gcmping.php", null);
	}

	/**
	 * Asks the server which address to use. Only the configured host is accepted, and a host
	 * given by a push must be that host.
	 *
	 * @param force ask again although a server was already chosen
	 */
	public static void selectServer(boolean force, String host) {
		String configured = configuredServerUrl(Configuration2.appContext);
		if (configured == null) {
			return;
		}
		String allowedHost = hostOf(configured);
		// A push may name only the configured host, compared without regard to case; any other
		// host is ignored.
		if (host != null && !host.equalsIgnoreCase(allowedHost)) {
			return;
		}
		if (serverSelected && !force) {
			return;
		}
		// serverUrl may still point at a host from an older setting; it falls back to the
		// configured address before asking.
		if (serverUrl == null || !allowedHost.equalsIgnoreCase(hostOf(serverUrl))) {
			serverUrl = configured;
		}
		JSONObject answer = post("appconfig.php", Configuration2.getUsername(), Configuration2.getPassword(), true,
				pairs("force", flag(force)));
		if (answer != null && errorText(answer) == null) {
			String url = withSlash(str(answer, "serverUrl"));
			// Only an address on the configured host replaces serverUrl; a different path on the
			// same host is taken.
			if (url != null && allowedHost.equalsIgnoreCase(hostOf(url))) {
				serverUrl = url;
			}
			// Set even when the offered address was refused, so the server is asked again only
			// with force.
			serverSelected = true;
		}
	}

	// ---------------------------------------------------------------- mobile data

	/**
	 * Switches mobile data on and keeps it on for timeoutMs or until setRetryDelay.
	 */
	public static SwitchResult switchOn(int timeoutMs, boolean force) {
		// elapsedRealtime is not moved by changes of the wall clock, so the hold lasts timeoutMs
		// either way.
		dataHoldUntil = SystemClock.elapsedRealtime() + timeoutMs;
		return DataConnectionSwitcher.setMobileData(true, force);
	}

	/**
	 * Ends the hold of switchOn (after delayMs when positive): what is queued is sent now, then
	 * mobile data may go off again.
	 */
	public static void setRetryDelay(long delayMs, boolean timedOut) {
		// A positive delay ends the hold at now plus delayMs, so 5000 keeps data on for 5 s more;
		// 0 or less ends it at once.
		dataHoldUntil = delayMs > 0 ? SystemClock.elapsedRealtime() + delayMs : 0;
		wake();
	}

	// ---------------------------------------------------------------- worker

	private static boolean isCurrentWorker() {
		return running && worker == Thread.currentThread();
	}

	private static void wake() {
		wakeRequested = true;
		signal.signal();
	}

	/**
	 * SignalLatch.waitFor does not remember a signal that came before it, so the flags are checked
	 * under its lock first.
	 */
	private static void waitForWork(long maxMs) {
		synchronized (signal) {
			// Skips the wait when there is already work, or when this thread is no longer the
			// worker.
			if (!wakeRequested && !forceLocationUpdate && isCurrentWorker()) {
				// The clamp keeps the int cast from overflowing and the wait at 1 ms or more; 0
				// becomes 1.
				signal.waitFor((int) Math.max(1, Math.min(Integer.MAX_VALUE, maxMs)));
			}
			// Cleared whether or not the wait ran, so any number of wakes before this point cause
			// one extra cycle.
			wakeRequested = false;
		}
	}

	/**
	 * Plans the next poll as a TimeoutTask on the timer.
	 */
	private static void scheduleNext() {
		synchronized (scheduleLock) {
			if (timer == null) {
				return;
			}
			// Only one TimeoutTask is pending at a time; cancelling the earlier one lets a changed
			// interval apply at once.
			if (pendingTimeout != null) {
				pendingTimeout.cancel();
			}
			pendingTimeout = new TimeoutTask();
			try {
				timer.schedule(pendingTimeout, nextWaitMs());
			} catch (IllegalStateException ex) {
				// timer already cancelled by stop
			}
		}
	}

	private static long nextWaitMs() {
		// Each condition can only shorten the wait. With an interval of 300000, a viewer and a GPS
		// search give 30000; a visible screen gives 15000. The result is never below 1000.
		long wait = Configuration2.dataRefreshIntervalMs;
		if (!lastCycleOk && loginState == NET_ERROR) {
			wait = Math.min(wait, ERROR_RETRY_MS);
		}
		if (StatusController.viewerCount > 0) {
			wait = Math.min(wait, VIEWERS_POLL_MS);
		}
		if (StatusController.gpsActive) {
			wait = Math.min(wait, GPS_SEARCH_POLL_MS);
		}
		if (uiVisible || listener != null) {
			wait = Math.min(wait, FOREGROUND_POLL_MS);
		}
		return Math.max(1000, wait);
	}

	/**
	 * One round: web requests, login, uploads, status poll, friends, command results, error log.
	 * False when it ended on an error.
	 */
	private static boolean runCycle() {
		// Without a server address, the cycle fails without touching the login state or the status
		// messages.
		if (baseUrl() == null) {
			return false;
		}
		// Read once, before the uploads, for the friends decision at the end of the cycle.
		boolean force = forceLocationUpdate;
		switchDataOn();
		// Queued web requests run before the account check, so they work without a username.
		runWebRequests();
		// No username: the cycle counts as failed, but no status message is shown.
		if (user == null || user.length() == 0) {
			return false;
		}
		// Logs in only when needed; LOGGED_IN stays until a login error, a credential or clock
		// change, or stop.
		if (loginState != LOGGED_IN && !login()) {
			return false;
		}
		// Short-circuit: a failed upload skips messages, status and friends this round.
		if (!uploadLocations() || !sendMessages() || !pollStatus()) {
			return false;
		}
		// isCurrentWorker is checked again, since stop may have run during the earlier steps.
		if ((friendsRequested || force || uiVisible || listener != null) && isCurrentWorker()) {
			if (!fetchFriends()) {
				return false;
			}
		}
		// These two never fail the cycle; whatever they could not send stays for the next one.
		uploadCommandResults();
		uploadErrors();
		// Only reached when every step above succeeded, so a failed cycle leaves mobile data as it
		// is.
		switchDataOffWhenIdle();
		return true;
	}

	private static boolean login() {
		// Taken before the request, so a credential or clock change while it is on the network can
		// be detected below.
		int generation = loginGeneration;
		JSONObject answer = post("login.php", user, pass, false, null);
		if (answer == null) {
			setErrorState(NET_ERROR);
			// as on a failed upload: the offline buffer keeps the queued points only with TrackSync
			bufferQueuedLocations();
			return false;
		}
		// Any error answer, not only "login", counts as a login error here.
		if (errorText(answer) != null) {
			setErrorState(LOGIN_ERROR);
			return false;
		}
		// A bad settings part is logged and the login still succeeds.
		try {
			if (answer.has("videoinfos") && !answer.isNull("videoinfos")) {
				Configuration2.loadVideoInfos(answer.getJSONArray("videoinfos").toString());
			}
			String message = str(answer, "shareGuestUrlMessage");
			if (message != null) {
				Configuration2.setShareGuestUrlMessage(message);
			}
			String logCode = str(answer, "logConfigurationCode");
			if (logCode != null) {
				Configuration2.setLogConfiguration(logCode);
			}
			String adOptions = str(answer, "adOptionsCode");
			if (adOptions != null) {
				Configuration2.setAdOptions(adOptions);
			}
		} catch (Exception ex) {
			AppLogger.logError("Exception NetworkService.login settings", ex);
		}
		if (generation != loginGeneration) {
			// credentials or clock changed meanwhile, which woke the worker: it logs in again
			return false;
		}
		loginState = LOGGED_IN;
		if (errorShown) {
			errorShown = false;
			// NetworkError and LoginError share one id, so this removes either
			ForegroundNotifier.removeStatusMessage(StatusMessage.NetworkError);
		}
		if (context != null) {
			GcmHelper.initialize(context);
		}
		return true;
	}

	/** Hands the queued points to the offline buffer, which keeps them only with TrackSync. */
	private static void bufferQueuedLocations() {
		List<TimedLocation> unsent;
		synchronized (locations) {
			// Copy and clear happen under the lock; the database write runs outside it.
			unsent = new ArrayList<TimedLocation>(locations);
			locations.clear();
		}
		if (unsent.size() > 0 && db != null) {
			db.insertTrackPoints(unsent);
		}
	}

	private static void setErrorState(int state) {
		int old = loginState;
		loginState = state;
		// Posts the message only on a change, so repeated failures show it once.
		if (old != state) {
			errorShown = true;
			ForegroundNotifier.addStatusMessage(state == LOGIN_ERROR ? StatusMessage.LoginError : StatusMessage.NetworkError);
		}
	}

	/**
	 * Handles an answer of the worker's own calls: null is a connection error, "login" ends the
	 * login. True when the answer can be used.
	 */
	private static boolean accepted(JSONObject answer) {
		if (answer == null) {
			setErrorState(NET_ERROR);
			return false;
		}
		if (isLoginError(answer)) {
			// Posts no message here; the next cycle's login() shows LOGIN_ERROR if the server
			// still refuses.
			loginState = NOT_LOGGED_IN;
			return false;
		}
		return true;
	}

	/**
	 * Sends the queued positions, the buffered ones and the latest battery reading. The server
	 * acknowledges the ids; buffered points (positive ids) are then deleted. On a connection error
	 * the queued points go to the offline buffer, which keeps them only with TrackSync.
	 */
	private static boolean uploadLocations() {
		List<TimedLocation> batch;
		synchronized (locations) {
			batch = new ArrayList<TimedLocation>(locations);
			locations.clear();
		}
		BatteryInfo bat = battery;
		// Buffered points are read only while StatusController.syncSize > 0, at most 100 per
		// upload. They are deleted only after the server acknowledges their ids.
		JSONArray buffered = (db != null && StatusController.syncSize > 0) ? db.getTrackPoints(MAX_UPLOAD_POINTS) : new JSONArray();
		// With nothing to send, the cycle goes on without a request.
		if (batch.isEmpty() && buffered.length() == 0 && bat == null) {
			return true;
		}
		JSONArray points = new JSONArray();
		try {
			for (int i = 0; i < buffered.length(); i++) {
				points.put(buffered.getJSONObject(i));
			}
			for (int i = 0; i < batch.size(); i++) {
				// Queued points get ids -1, -2, -3 and so on; only positive acknowledged ids count
				// as buffered points below.
				points.put(toJson(batch.get(i), -(i + 1)));
			}
		} catch (JSONException ex) {
			// After a JSON error, the points added so far are still sent.
			AppLogger.logError("Exception NetworkService.uploadLocations", ex);
		}
		List<NamedPair> params = pairs("locations", points.toString());
		if (bat != null) {
			params.add(new NamedPair("battery", bat.toJsonString()));
		}
		JSONObject answer = post("locations.php", user, pass, false, params);
		if (!accepted(answer)) {
			// A failed connection moves the queued points to the offline buffer. A login error
			// puts them back at the front of the queue, so their order is kept for the next try.
			if (answer == null) {
				if (db != null && batch.size() > 0) {
					db.insertTrackPoints(batch);
				}
			} else {
				synchronized (locations) {
					locations.addAll(0, batch);
				}
			}
			return false;
		}
		// A refused batch is neither queued again nor buffered, and the battery reading is kept;
		// the cycle goes on.
		if (errorText(answer) != null) {
			AppLogger.logMessage("Locations refused: " + errorText(answer));
			return true;
		}
		// A reference check: a reading set during the upload stays for the next one.
		if (battery == bat) {
			battery = null;
		}
		JSONArray synced = answer.optJSONArray("synced");
		if (synced != null && db != null) {
			JSONArray bufferedIds = new JSONArray();
			for (int i = 0; i < synced.length(); i++) {
				JSONObject ack = synced.optJSONObject(i);
				// Acknowledgements of queued points carry negative ids and are skipped, since
				// those points were never in the database.
				if (ack != null && ack.optLong("id", -1) > 0) {
					bufferedIds.put(ack);
				}
			}
			if (bufferedIds.length() > 0) {
				db.deleteTrackPoints(bufferedIds);
			}
		}
		if (batch.size() > 0) {
			// The last queued point is recorded only when it has a provider.
			Location last = batch.get(batch.size() - 1).location;
			if (last != null && last.getProvider() != null) {
				StatusController.recordTransmission(last);
			}
		}
		return true;
	}

	/**
	 * The upload format of TrackPointDbHelper.getTrackPoints.
	 */
	private static JSONObject toJson(TimedLocation timed, long id) throws JSONException {
		Location location = timed.location;
		JSONObject point = new JSONObject();
		point.put("id", id);
		point.put("clienttime", location.getTime());
		point.put("alt", location.getAltitude());
		point.put("lon", location.getLongitude());
		point.put("lat", location.getLatitude());
		point.put("acc", location.getAccuracy());
		point.put("bea", location.getBearing());
		point.put("speed", location.getSpeed());
		point.put("provider", location.getProvider());
		// Sent as text, while clienttime goes out as a number.
		point.put("locfixtime", String.valueOf(timed.timestamp));
		return point;
	}

	private static boolean sendMessages() {
		while (isCurrentWorker()) {
			JSONObject message;
			synchronized (outMessages) {
				if (outMessages.isEmpty()) {
					return true;
				}
				// Peeked, not removed: a failed send leaves the message at the head for the next
				// cycle.
				message = outMessages.get(0);
			}
			JSONObject answer = post("sendmessage.php", user, pass, false, pairs("to", message.optString("to"),
					"message", message.optString("message"), "clienttime", message.optString("clienttime")));
			if (!accepted(answer)) {
				return false;
			}
			// A non-login error is toasted and the message is still removed below, so it is not
			// sent again.
			if (errorText(answer) != null) {
				MainActivity.tryToastMessage(errorText(answer), Toast.LENGTH_LONG);
			}
			synchronized (outMessages) {
				outMessages.remove(message);
			}
		}
		return true;
	}

	/**
	 * Viewers, new messages, remote commands and remote configuration of this user.
	 */
	private static boolean pollStatus() {
		JSONObject answer = post("status.php", user, pass, false, null);
		// accepted doesn't look at other error codes, so such an answer is still read and missing
		// fields fall back to their defaults.
		if (!accepted(answer)) {
			return false;
		}
		StatusController.onViewerCountChanged(answer.optInt("viewers", 0), SystemClock.elapsedRealtime());

		JSONArray messages = answer.optJSONArray("messages");
		if (messages != null && messages.length() > 0) {
			int unread;
			JSONObject last = null;
			synchronized (inMessages) {
				for (int i = 0; i < messages.length(); i++) {
					JSONObject message = messages.optJSONObject(i);
					if (message != null) {
						inMessages.add(message);
						last = message;
					}
				}
				// Counts every message not yet drained, not only the new ones: 2 waiting plus 3
				// new gives 5, shown with the newest.
				unread = inMessages.size();
			}
			if (last != null) {
				StatusController.onChatMessage(UserMessage.fromJson(last), unread);
			}
		}

		JSONObject config = answer.optJSONObject("config");
		if (config != null) {
			ConfigChangeResult change = Configuration2.fromJson(config);
			// The config may hold new credentials; if it does, this forgets the login and wakes
			// the worker.
			refreshCredentials();
			JSONObject report = new JSONObject();
			try {
				report.put("changeCount", change.changeCount);
				report.put("errorMessage", change.errorMessage == null ? JSONObject.NULL : change.errorMessage);
			} catch (JSONException ex) {
				AppLogger.logError("Exception NetworkService.pollStatus", ex);
			}
			// uploadCommandResults later in this same cycle sends the report.
			addCommandResult("setconfig", report.toString());
		}
		if (answer.has("getconfig")) {
			addCommandResult("getconfig", Configuration2.toJson(answer.optJSONObject("getconfig")).toString());
		}

		JSONArray commands = answer.optJSONArray("commands");
		if (commands != null && commands.length() > 0) {
			List<RemoteCommandRequest> list = new ArrayList<RemoteCommandRequest>();
			for (int i = 0; i < commands.length(); i++) {
				// A command that can't be read is logged and skipped; the others still run.
				try {
					list.add(RemoteCommandRequest.fromJson(commands.getJSONObject(i)));
				} catch (Exception ex) {
					AppLogger.logError("Exception NetworkService remote command", ex);
				}
			}
			if (list.size() > 0) {
				TrackingService.processRemoteCommands(context, list);
			}
		}
		return true;
	}

	/**
	 * This user and the friends whose positions this user may see, with their tracks, to
	 * FriendListUpdater and the listener. Every user has an entry in the track map under its id
	 * as a Long.
	 */
	private static boolean fetchFriends() {
		JSONObject answer = post("friendlocations.php", user, pass, false, null);
		if (!accepted(answer)) {
			return false;
		}
		// Cleared only after an accepted answer, so a failed fetch is tried again.
		friendsRequested = false;
		long now = SystemClock.elapsedRealtime();
		// An estimate of server time from the offset that post last measured.
		long serverNow = System.currentTimeMillis() + serverTimeOffset;
		List<TrackedUser> users = new ArrayList<TrackedUser>();
		Map<Long, TrackPointList> tracks = new HashMap<Long, TrackPointList>();
		JSONArray array = answer.optJSONArray("users");
		for (int i = 0; array != null && i < array.length(); i++) {
			try {
				TrackedUser tracked = toTrackedUser(array.getJSONObject(i), now, serverNow);
				users.add(tracked);
				tracks.put(Long.valueOf(tracked.userId), tracked.trackPoints);
			} catch (JSONException ex) {
				AppLogger.logError("Exception NetworkService.fetchFriends", ex);
			}
		}
		// Called even when "users" is missing, with an empty list.
		FriendListUpdater.setFriends(users);
		// Copied once, so clearListener on another thread can't turn it null between the check and
		// the call.
		ResultCallback callback = listener;
		if (callback != null) {
			callback.onResult(users, tracks);
		}
		return true;
	}

	/**
	 * Fills a TrackedUser the way the overlays read it: batteryReceivedAt/batteryAgeSec = battery
	 * arrival and age then, lastPointReceivedAt/lastPoint = arrival of the last point and that point
	 * with its age in s as clientTime, trackPoints = track, trackConfig = track window.
	 */
	private static TrackedUser toTrackedUser(JSONObject json, long now, long serverNow) throws JSONException {
		TrackedUser tracked = new TrackedUser();
		tracked.userId = json.getLong("userId");
		tracked.username = str(json, "username");
		tracked.nickname = str(json, "nickname");
		tracked.hasIcon = json.optBoolean("hasIcon", false);
		if (tracked.hasIcon) {
			tracked.iconAnchorX = json.optInt("iconAnchorX", 0);
			tracked.iconAnchorY = json.optInt("iconAnchorY", 0);
		}
		tracked.lastSeen = json.optLong("lastSeen", 0);

		JSONObject bat = json.optJSONObject("battery");
		if (bat != null) {
			double level = bat.optDouble("chargeLevel", -1);
			// Rounded to a whole percent, so 57.6 gives 58; a missing or negative level gives -1.
			tracked.batteryLevel = level < 0 ? -1 : (int) Math.round(level);
			int temperature = bat.optInt("temperature", -1);
			// Reported in tenths of a degree, so 312 gives 31.2. A missing value gives
			// Float.MIN_VALUE, the smallest positive float.
			tracked.batteryTemperature = temperature == -1 ? Float.MIN_VALUE : temperature / 10f;
			// null when "charging" is absent or JSON null.
			tracked.charging = bat.has("charging") && !bat.isNull("charging") ? Boolean.valueOf(bat.getBoolean("charging")) : null;
			tracked.batteryReceivedAt = now;
			tracked.batteryAgeSec = bat.optLong("ageSec", 0);
		}

		JSONArray points = json.optJSONArray("points");
		TrackPointList track = new TrackPointList();
		JSONObject lastPoint = null;
		for (int i = 0; points != null && i < points.length(); i++) {
			lastPoint = points.getJSONObject(i);
			track.add(toTrackPoint(lastPoint, false));
		}
		tracked.trackPoints = track;
		if (lastPoint != null) {
			// A second TrackPoint for the same JSON, with ageSec in clientTime instead of
			// clienttime.
			tracked.lastPoint = toTrackPoint(lastPoint, true);
			tracked.lastPointReceivedAt = now;
		}

		JSONObject window = json.optJSONObject("trackConfig");
		if (window != null) {
			// The window is measured from the last point's servertime, else from serverNow.
			long lastTime = lastPoint != null ? lastPoint.optLong("servertime", serverNow) : serverNow;
			tracked.trackConfig = TrackConfig.fromJson(window, serverNow, now, lastTime);
		}
		return tracked;
	}

	private static TrackPoint toTrackPoint(JSONObject json, boolean ageAsClientTime) throws JSONException {
		TrackPoint point = new TrackPoint();
		point.latitude = json.getDouble("lat");
		point.longitude = json.getDouble("lon");
		point.altitude = json.optDouble("alt", -1);
		point.accuracy = json.optDouble("acc", -1);
		point.speed = json.optDouble("speed", -1);
		point.bearing = (float) json.optDouble("bea", -1);
		point.provider = str(json, "provider");
		point.serverTime = json.optLong("servertime", 0);
		point.sendTime = point.serverTime;
		point.locFixTime = json.optLong("locfixtime", 0);
		point.clientTime = ageAsClientTime ? json.optLong("ageSec", 0) : json.optLong("clienttime", 0);
		point.sent = true;
		// Degrees times a million, cut toward zero: 52.5123456789 gives 52512345.
		int latE6 = (int) (point.latitude * 1000000.0D);
		int lonE6 = (int) (point.longitude * 1000000.0D);
		// Without Google Maps support, gmsGeoPoint is left unset.
		if (Configuration2.googleMapsSupported) {
			point.gmsGeoPoint = new com.google.android.maps.GeoPoint(latE6, lonE6);
		}
		point.geoPoint = new org.osmdroid.util.GeoPoint(latE6, lonE6);
		point.location = new org.a.b.b_2(latE6, lonE6);
		return point;
	}

	private static void runWebRequests() {
		while (isCurrentWorker()) {
			WebRequest request;
			synchronized (requests) {
				if (requests.isEmpty()) {
					return;
				}
				// Removed before it runs, so a callback that queues more requests never sees this
				// one run again. The worker uses the shared client.
				request = requests.remove(0);
			}
			executeWebRequest(request, false);
		}
	}

	/**
	 * Runs a WebRequest and hands the answer bytes, or null, to its callback.
	 */
	private static void executeWebRequest(WebRequest request, boolean newClient) {
		String base = baseUrl();
		// A URL containing "://" is used as it is. A relative one with no server gives null, the
		// cache key "null", and a null answer to the callback.
		String url = request.url.contains("://") ? request.url : (base == null ? null : base + request.url);
		StringBuilder key = new StringBuilder(String.valueOf(url));
		for (Object o : request.params) {
			NamedPair pair = (NamedPair) o;
			key.append('\n').append(pair.key).append('=').append(pair.value);
		}
		byte[] body = null;
		synchronized (answerCache) {
			CachedAnswer cached = answerCache.get(key.toString());
			// Used only with cacheResult and without forceReload; with maxAgeSec 60, an answer 90
			// s old is fetched again.
			if (cached != null && request.cacheResult && !request.forceReload
					&& (request.maxAgeSec < 0 || SystemClock.elapsedRealtime() - cached.time <= request.maxAgeSec * 1000L)) {
				body = cached.body;
			}
		}
		if (body == null && url != null) {
			try {
				HttpResult result;
				if (request.params.isEmpty()) {
					result = HttpHelper.sendGet(newClient, false, null, url, request.isJson, true);
				} else {
					result = HttpHelper.sendPost(newClient, false, null, url, request.params, request.isJson, true);
				}
				// Any status other than 200 counts as a failure, and the answer is not cached.
				if (result.statusCode == 200) {
					body = (byte[]) result.body;
				}
			} catch (Exception ex) {
				AppLogger.logError("Exception NetworkService web request " + request.url, ex);
			}
			if (body != null && request.cacheResult) {
				CachedAnswer cached = new CachedAnswer();
				cached.body = body;
				cached.time = SystemClock.elapsedRealtime();
				synchronized (answerCache) {
					answerCache.put(key.toString(), cached);
				}
			}
		}
		// An exception in a callback is logged and does not stop the worker loop.
		try {
			if (request.bytesCallback != null) {
				request.bytesCallback.onBytes(body);
			} else if (request.textCallback != null) {
				request.textCallback.onText(body == null ? null : new String(body, "UTF-8"));
			}
		} catch (Exception ex) {
			AppLogger.logError("Exception NetworkService web request callback", ex);
		}
	}

	private static void uploadCommandResults() {
		while (isCurrentWorker()) {
			NamedPair result;
			synchronized (commandResults) {
				if (commandResults.isEmpty()) {
					return;
				}
				// Peeked, and removed only after an accepted answer, even one with an error; a
				// failed send leaves it for the next cycle.
				result = commandResults.get(0);
			}
			JSONObject answer = post("commandresult.php", user, pass, false, pairs("command", result.key, "result", result.value));
			if (!accepted(answer)) {
				return;
			}
			synchronized (commandResults) {
				commandResults.remove(result);
			}
		}
	}

	private static void uploadErrors() {
		List<String> batch;
		synchronized (errors) {
			if (errors.isEmpty()) {
				return;
			}
			batch = new ArrayList<String>(errors);
			errors.clear();
		}
		StringBuilder log = new StringBuilder();
		for (String entry : batch) {
			log.append(entry).append('\n');
		}
		JSONObject answer = post("errors.php", user, pass, false, pairs("log", log.toString()));
		// Put back only after a failed connection or a login error; any other answer drops the
		// batch.
		if (answer == null || isLoginError(answer)) {
			synchronized (errors) {
				errors.addAll(0, batch);
				// Trimming after the reinsertion drops the oldest entries: 50 put back plus 10 new
				// gives 60, and the first 10 put back are lost.
				while (errors.size() > MAX_ERRORS) {
					errors.remove(0);
				}
			}
		}
	}

	private static void switchDataOn() {
		if (Configuration2.connectionControlMode != ConnectionControlMode.Disabled) {
			// Sleeps only when the switch actually turned data on.
			if (DataConnectionSwitcher.setMobileData(true, false) == SwitchResult.DONE) {
				// give the connection time to come up, as LocationTracker does
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					// go on
				}
			}
		}
	}

	/**
	 * Mobile data goes off when nothing waits to be sent, no screen or viewer wants frequent
	 * polls, no switchOn hold runs and, in OnGpsSuspend mode, GPS is suspended.
	 */
	private static void switchDataOffWhenIdle() {
		ConnectionControlMode mode = Configuration2.connectionControlMode;
		if (mode == ConnectionControlMode.Disabled || SystemClock.elapsedRealtime() < dataHoldUntil
				|| uiVisible || listener != null || StatusController.viewerCount > 0) {
			return;
		}
		if (mode == ConnectionControlMode.OnGpsSuspend && GpsController.isActive) {
			return;
		}
		// Checked at the end of the cycle, so points or messages added during it keep data on.
		synchronized (locations) {
			if (!locations.isEmpty()) {
				return;
			}
		}
		synchronized (outMessages) {
			if (!outMessages.isEmpty()) {
				return;
			}
		}
		DataConnectionSwitcher.setMobileData(false, false);
	}

	// ---------------------------------------------------------------- HTTP

	/**
	 * A blocking call with the current credentials. Null when the service is stopped or the server
	 * could not be reached.
	 */
	private static JSONObject call(String action, List<NamedPair> params) {
		// Takes the stored credentials at call time and a client of its own.
		if (!running) {
			return null;
		}
		return post(action, Configuration2.getUsername(), Configuration2.getPassword(), true, params);
	}

	/**
	 * A blocking call whose answer is only an error: null on success, else the text to show.
	 */
	private static String callForError(String action, List<NamedPair> params) {
		// Checked here as well, so a stopped service gives this text rather than NetworkError.
		if (!running) {
			return NOT_RUNNING_TEXT;
		}
		JSONObject answer = call(action, params);
		if (answer == null) {
			return StatusMessage.NetworkError.text;
		}
		return errorText(answer);
	}

	/**
	 * POSTs the common parameters and params to serverUrl + action. The parsed answer, or null
	 * when there is no server, no connection or no JSON answer. A blocking call uses a client of
	 * its own (newClient), since the worker's shared client serves one request at a time.
	 */
	private static JSONObject post(String action, String username, String password, boolean newClient, List<NamedPair> params) {
		String base = baseUrl();
		if (base == null) {
			return null;
		}
		// The common values go first and params after them, so a key used in both is sent twice.
		List<NamedPair> values = pairs("username", username == null ? "" : username,
				"password", password == null ? "" : password,
				"clientversion", clientVersion,
				"appversion", String.valueOf(appVersion),
				"app_id", "rtt1");
		if (params != null) {
			values.addAll(params);
		}
		try {
			HttpResult result = HttpHelper.sendPost(newClient, false, null, base + action, values, true, true);
			// A missing body gives null; a body that isn't JSON throws, is logged, and also gives
			// null.
			if (result.body == null) {
				return null;
			}
			JSONObject answer = new JSONObject(new String((byte[]) result.body, "UTF-8"));
			if (answer.has("serverTime")) {
				// Measured on every answer that carries serverTime: a server 1000 ms ahead gives
				// 1000.
				serverTimeOffset = answer.getLong("serverTime") - System.currentTimeMillis();
			}
			return answer;
		} catch (Exception ex) {
			AppLogger.logError("Exception NetworkService " + action, ex);
			return null;
		}
	}

	private static boolean isLoginError(JSONObject answer) {
		return "login".equals(str(answer, "error"));
	}

	/**
	 * The error of an answer as a text to show, or null.
	 */
	private static String errorText(JSONObject answer) {
		String error = str(answer, "error");
		if ("login".equals(error)) {
			return StatusMessage.LoginError.text;
		}
		return error;
	}

	/**
	 * A string value; null when the key is missing or JSON null.
	 */
	private static String str(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		// optString also turns a number or a boolean into text.
		return json.optString(key);
	}

	private static List<NamedPair> pairs(String... keysAndValues) {
		List<NamedPair> list = new ArrayList<NamedPair>();
		// Reads keys and values in turns; a trailing key without a value is dropped, so pairs("a",
		// "1", "b") gives one pair, and a null value becomes "".
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			list.add(new NamedPair(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]));
		}
		return list;
	}

	private static void addLimit(List<NamedPair> params, String key, long value) {
		// -1 and anything lower is left out; 0 is sent.
		if (value > -1) {
			params.add(new NamedPair(key, String.valueOf(value)));
		}
	}

	private static String flag(boolean value) {
		return value ? "1" : "0";
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	// ---------------------------------------------------------------- server address

	private static String baseUrl() {
		// Loaded lazily from appContext, for calls made before start.
		if (serverUrl == null) {
			loadServerUrl(Configuration2.appContext);
		}
		return serverUrl;
	}

	/**
	 * Takes serverUrl from the setting, unless selectServer chose another address on the same host.
	 */
	private static void loadServerUrl(Context ctx) {
		String configured = configuredServerUrl(ctx);
		if (configured == null) {
			return;
		}
		// The same host keeps the address selectServer chose; a different host replaces it and
		// asks the server again.
		if (serverUrl == null || !hostOf(configured).equalsIgnoreCase(hostOf(serverUrl))) {
			serverUrl = configured;
			serverSelected = false;
		}
	}

	/**
	 * The "serverUrl" setting of the default shared preferences, else the system property
	 * "rtt.serverUrl"; null when neither is set.
	 */
	private static String configuredServerUrl(Context ctx) {
		String url = null;
		try {
			if (ctx != null) {
				url = PreferenceManager.getDefaultSharedPreferences(ctx).getString("serverUrl", null);
			}
		} catch (Exception ex) {
			AppLogger.logError("Exception NetworkService.configuredServerUrl", ex);
		}
		// A blank setting counts as unset.
		if (url == null || url.trim().length() == 0) {
			url = System.getProperty("rtt.serverUrl");
		}
		return withSlash(url);
	}

	private static String withSlash(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		// Surrounding blanks are removed first, so " x " gives "x/".
		url = url.trim();
		return url.endsWith("/") ? url : url + "/";
	}

	private static String hostOf(String url) {
		try {
			// "" when the URL can't be parsed or has no host; callers compare with
			// equalsIgnoreCase, so two such URLs compare equal.
			String host = new URI(url).getHost();
			return host != null ? host : "";
		} catch (Exception ex) {
			return "";
		}
	}
}
