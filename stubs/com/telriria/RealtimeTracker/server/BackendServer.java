/*
 * Stands in for the app's backend server, which can't be had. A small HTTP server on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver) with its state in memory: accounts, friendships and their grants,
 * positions and battery per user, chat messages, viewers, private regions, track display limits,
 * guest access, mails (kept, never sent), the friend-slot schedule, remote commands, push ids, the
 * error log and the news item. It speaks the protocol NetworkService uses: "<action>.php", form
 * parameters with username and password on each call, JSON answers, application errors as HTTP 200
 * with "error" set ("login" for an unknown user or a wrong password).
 *
 * It never produces privileges: no privileges code, signature or salt in any answer, purchase
 * verification always refuses with an errorMessage, and nothing here grants a privilege. Tests and
 * the start command drive it through the Java methods below (the control API); there is no HTTP
 * control path.
 */
package com.telriria.RealtimeTracker.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	/** Friends a new account may have. */
	public static final int DEFAULT_MAX_FRIENDS = 10;
	/** Highest friend limit that buying slots can reach. */
	public static final int MAX_FRIENDS_LIMIT = 100;
	/** Guest levels, as AllowedUsers masks. */
	public static final int LEVEL_MYSELF_ONLY = 1;
	public static final int LEVEL_ACCEPTED_USERS = 4;
	public static final int LEVEL_GUESTS = 8;

	private static final int MAX_POINTS_PER_USER = 5000;
	private static final int MAX_TRACK_POINTS = 500;
	/** A web page view counts as a viewer this long. */
	private static final long WEB_VIEW_VALID_MS = 60000;
	private static final String[] LIMIT_KEYS = { "FRIEND_AUTOTRACK_MAX_OFFSET_END", "FRIEND_AUTOTRACK_MAX_OFFSET_NOW",
			"FRIEND_AUTOTRACK_MIN_DATE", "OWN_AUTOTRACK_MAX_OFFSET_END", "OWN_AUTOTRACK_MAX_OFFSET_NOW", "OWN_AUTOTRACK_MIN_DATE" };
	private static final String[] FLAG_KEYS = { "FRIEND_AUTOTRACK_IGNORE_LIMIT_OWN_TRACK", "OWN_AUTOTRACK_IGNORE_LIMIT_SELF_VIEWING" };

	private static class User {
		long id;
		String name;
		String password;
		String nickname;
		byte[] iconRaw;
		byte[] iconFramed;
		int iconAnchorX;
		int iconAnchorY;
		int guestLevel = LEVEL_ACCEPTED_USERS;
		String guestPassword;
		JSONObject trackSettings = new JSONObject();
		JSONArray regions = new JSONArray();
		int maxFriends = DEFAULT_MAX_FRIENDS;
		/** Stored points, oldest first. */
		final List<JSONObject> points = new ArrayList<JSONObject>();
		JSONObject battery;
		long batteryReceived;
		final List<JSONObject> inbox = new ArrayList<JSONObject>();
		/** Messages this user sent to the viewers of the website. */
		final List<JSONObject> viewerMessages = new ArrayList<JSONObject>();
		int viewers;
		final List<Long> webViews = new ArrayList<Long>();
		final List<JSONObject> commands = new ArrayList<JSONObject>();
		JSONObject pendingConfig;
		boolean configRequested;
		JSONObject configFilter;
		String pushId;
		long lastPing;
		long lastSeen;
		String logConfigurationCode;
		int logins;
	}

	/** The request of viewer to see owner. */
	private static class Friendship {
		boolean requested;
		boolean granted;
		/** Set by the viewer: owner hidden on the viewer's map. */
		boolean disabled;
	}

	private final int requestedPort;
	private HttpServer server;
	private ExecutorService executor;

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<Long, User> usersById = new HashMap<Long, User>();
	private final Map<String, Friendship> friendships = new HashMap<String, Friendship>();
	private long nextUserId = 1;
	private JSONObject news;
	private JSONArray videoInfos = new JSONArray();
	private String shareGuestUrlMessage;
	private JSONArray slotProducts = new JSONArray();
	private final List<JSONObject> mails = new ArrayList<JSONObject>();
	private final List<JSONObject> errorLog = new ArrayList<JSONObject>();
	private final List<JSONObject> commandResults = new ArrayList<JSONObject>();
	private final List<JSONObject> purchaseRequests = new ArrayList<JSONObject>();
	private final List<JSONObject> verifyRequests = new ArrayList<JSONObject>();
	private long purchaseSequence = 0;

	/** A server on a free port. */
	public BackendServer() {
		this(0);
	}

	/** A server on the given port; 0 takes a free one. */
	public BackendServer(int port) {
		this.requestedPort = port;
		slotProducts.put(product(1, 1, "month", "1 more friend for 1 month"));
		slotProducts.put(product(5, 12, "month", "5 more friends for 12 months"));
	}

	// ---------------------------------------------------------------- life cycle

	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "BackendServer");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/** "http://127.0.0.1:<port>/" */
	public synchronized String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public synchronized int getPort() {
		return server != null ? server.getAddress().getPort() : requestedPort;
	}

	// ---------------------------------------------------------------- control API (tests, start command)

	/** Creates an account as register.php does; returns its id. */
	public synchronized long addUser(String username, String password) {
		String error = checkNewAccount(username, password);
		if (error != null) {
			throw new IllegalArgumentException(error);
		}
		return createUser(username, password, null).id;
	}

	public synchronized void setNickname(String username, String nickname) {
		user(username).nickname = nickname;
	}

	/** PNG (or other bitmap) bytes; null removes the icon. */
	public synchronized void setIcon(String username, byte[] raw, byte[] framed, int anchorX, int anchorY) {
		User u = user(username);
		u.iconRaw = raw;
		u.iconFramed = framed;
		u.iconAnchorX = anchorX;
		u.iconAnchorY = anchorY;
	}

	/** viewer asks to see owner; granted as owner's answer. */
	public synchronized void addFriendship(String viewer, String owner, boolean granted) {
		Friendship f = friendship(user(viewer), user(owner), true);
		f.requested = true;
		f.granted = granted;
	}

	/** Stores a position as if the user's phone had sent it. */
	public synchronized void addPosition(String username, double lat, double lon, double accuracy, String provider, long clientTime) {
		JSONObject point = new JSONObject();
		try {
			point.put("lat", lat);
			point.put("lon", lon);
			point.put("acc", accuracy);
			point.put("provider", provider);
			point.put("clienttime", clientTime);
		} catch (JSONException ex) {
			throw new IllegalArgumentException(ex);
		}
		storePoint(user(username), point, System.currentTimeMillis());
	}

	/** Stores a battery reading as if the user's phone had sent it (temperature in 0.1 °C). */
	public synchronized void setBattery(String username, float chargeLevel, int temperature, boolean charging, long clientTime) {
		User u = user(username);
		JSONObject battery = new JSONObject();
		try {
			battery.put("chargeLevel", chargeLevel);
			battery.put("temperature", temperature);
			battery.put("charging", charging);
			battery.put("clientTime", clientTime);
		} catch (JSONException ex) {
			throw new IllegalArgumentException(ex);
		}
		u.battery = battery;
		u.batteryReceived = System.currentTimeMillis();
	}

	/** Viewers watching the user besides those counted from web page views. */
	public synchronized void setViewers(String username, int viewers) {
		user(username).viewers = viewers;
	}

	/** Queues a remote command (keys are RemoteCommandRequest's field names) for the next status poll. */
	public synchronized void queueCommand(String username, JSONObject command) {
		user(username).commands.add(command);
	}

	/** Queues a remote configuration change (keys of Configuration2.toJson) for the next status poll. */
	public synchronized void setConfig(String username, JSONObject config) {
		user(username).pendingConfig = config;
	}

	/** Asks the phone for its configuration (null filter: all keys); it comes back as command result "getconfig". */
	public synchronized void requestConfig(String username, JSONObject filter) {
		User u = user(username);
		u.configRequested = true;
		u.configFilter = filter;
	}

	/** A chat message from the viewers of the website to the user. */
	public synchronized void sendViewerMessage(String username, String text) {
		long now = System.currentTimeMillis();
		user(username).inbox.add(message("Website viewer", "guest", -1, now, now, text));
	}

	/** The news item; a null message shows nothing. delayMs null: the app's default. */
	public synchronized void setNews(int id, String message, String upgradeAppId, Integer delayMs) {
		news = new JSONObject();
		try {
			news.put("id", id);
			news.put("message", message == null ? JSONObject.NULL : message);
			news.put("upgrade_app_id", upgradeAppId == null ? JSONObject.NULL : upgradeAppId);
			news.put("delayMs", delayMs == null ? JSONObject.NULL : delayMs);
		} catch (JSONException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	public synchronized void setMaxFriends(String username, int maxFriends) {
		user(username).maxFriends = maxFriends;
	}

	/** Sent with the next login (DebugFlags code). */
	public synchronized void setLogConfigurationCode(String username, String code) {
		user(username).logConfigurationCode = code;
	}

	/** Sent with every login; null sends none. */
	public synchronized void setShareGuestUrlMessage(String message) {
		shareGuestUrlMessage = message;
	}

	/** MediaInfo objects sent with every login. */
	public synchronized void setVideoInfos(JSONArray infos) {
		videoInfos = infos == null ? new JSONArray() : infos;
	}

	/** Guest access as setguestlevel.php sets it (LEVEL_*); null: no guest password. */
	public synchronized void setGuestAccess(String username, int level, String password) {
		user(username).guestLevel = level;
		user(username).guestPassword = password;
	}

	public synchronized List<JSONObject> getMails() {
		return new ArrayList<JSONObject>(mails);
	}

	public synchronized List<JSONObject> getErrorLog() {
		return new ArrayList<JSONObject>(errorLog);
	}

	public synchronized List<JSONObject> getCommandResults() {
		return new ArrayList<JSONObject>(commandResults);
	}

	/** checkpurchase.php requests that were allowed, with their sku and payload. */
	/** verifypurchase.php requests (sku, payload), all refused. */
	public synchronized List<JSONObject> getVerifyRequests() {
		return new ArrayList<JSONObject>(verifyRequests);
	}

	public synchronized List<JSONObject> getPurchaseRequests() {
		return new ArrayList<JSONObject>(purchaseRequests);
	}

	/** The stored points of the user, oldest first. */
	public synchronized List<JSONObject> getPositions(String username) {
		return new ArrayList<JSONObject>(user(username).points);
	}

	/** The last battery reading of the user, or null. */
	public synchronized JSONObject getBattery(String username) {
		return user(username).battery;
	}

	/** Messages waiting for the user's next status poll. */
	public synchronized List<JSONObject> getInbox(String username) {
		return new ArrayList<JSONObject>(user(username).inbox);
	}

	/** Messages the user sent to the viewers of the website. */
	public synchronized List<JSONObject> getViewerMessages(String username) {
		return new ArrayList<JSONObject>(user(username).viewerMessages);
	}

	/** The user's friend list as friends.php gives it to the user. */
	public synchronized JSONArray getFriendInfos(String username) {
		return friendInfos(user(username));
	}

	public synchronized String getPushId(String username) {
		return user(username).pushId;
	}

	/** When the user's last push ping arrived (ms), 0 for none. */
	public synchronized long getLastPing(String username) {
		return user(username).lastPing;
	}

	public synchronized JSONArray getPrivateRegions(String username) {
		return user(username).regions;
	}

	public synchronized JSONObject getTrackSettings(String username) {
		return user(username).trackSettings;
	}

	public synchronized int getGuestLevel(String username) {
		return user(username).guestLevel;
	}

	public synchronized String getGuestPassword(String username) {
		return user(username).guestPassword;
	}

	/** How often the user logged in. */
	public synchronized int getLogins(String username) {
		return user(username).logins;
	}

	/** Viewers now: the set count plus web page views of the last minute. */
	public synchronized int getViewers(String username) {
		return viewers(user(username), System.currentTimeMillis());
	}

	private User user(String username) {
		User u = username == null ? null : users.get(username.trim().toLowerCase());
		if (u == null) {
			throw new IllegalArgumentException("No such user: " + username);
		}
		return u;
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String action = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), params);
			}
			if (action.equals("index.php")) {
				String page;
				synchronized (this) {
					page = indexPage(params);
				}
				respond(exchange, 200, "text/html; charset=UTF-8", page);
				return;
			}
			JSONObject answer;
			synchronized (this) {
				answer = dispatch(action, params, System.currentTimeMillis());
			}
			if (answer == null) {
				respond(exchange, 404, "application/json; charset=UTF-8", "{\"error\":\"unknown request\"}");
				return;
			}
			if (!answer.has("serverTime")) {
				answer.put("serverTime", System.currentTimeMillis());
			}
			respond(exchange, 200, "application/json; charset=UTF-8", answer.toString());
		} catch (Exception ex) {
			respond(exchange, 500, "application/json; charset=UTF-8", "{\"error\":\"server error\"}");
		} finally {
			exchange.close();
		}
	}

	private static void respond(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.toLowerCase().contains("gzip")) {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(packed);
			gzip.write(body);
			gzip.close();
			body = packed.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** application/x-www-form-urlencoded: "+" is a space, a key without "=" has the value "". */
	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String part : text.split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception ex) {
				into.put(key, value);
			}
		}
	}

	// ---------------------------------------------------------------- endpoints

	private JSONObject dispatch(String action, Map<String, String> p, long now) throws JSONException {
		switch (action) {
		case "news.php":
			return news != null ? new JSONObject(news.toString()) : new JSONObject().put("id", 0).put("message", JSONObject.NULL)
					.put("upgrade_app_id", JSONObject.NULL).put("delayMs", JSONObject.NULL);
		case "loadfriendicons.php":
			return icon(p);
		case "register.php":
			return register(p);
		case "appconfig.php":
			return ok().put("serverUrl", getBaseUrl());
		case "verifypurchase.php":
			// Purchases are never verified here, so nothing is ever granted or consumed.
			verifyRequests.add(new JSONObject().put("sku", param(p, "sku")).put("payload", param(p, "payload")));
			return new JSONObject().put("errorMessage", "Purchase verification is not available.");
		default:
			break;
		}
		if (!isKnownAction(action)) {
			return null;
		}
		User u = authenticate(p);
		if (u == null) {
			return new JSONObject().put("error", "login");
		}
		u.lastSeen = now;
		switch (action) {
		case "login.php":
			return login(u);
		case "locations.php":
			return locations(u, p, now);
		case "status.php":
			return status(u, now);
		case "sendmessage.php":
			return sendMessage(u, p, now);
		case "friendlocations.php":
			return friendLocations(u, now);
		case "friends.php":
			return ok().put("friends", friendInfos(u));
		case "addfriend.php":
			return addFriend(u, p);
		case "replyfriend.php":
			return replyFriend(u, p);
		case "friendvisibility.php":
			return friendVisibility(u, p);
		case "privateregions.php":
			return ok().put("regions", new JSONArray(u.regions.toString()));
		case "setprivateregions.php":
			return setPrivateRegions(u, p);
		case "trackconfig.php":
			return trackConfig(u);
		case "settrackconfig.php":
			return setTrackConfig(u, p);
		case "guestlevel.php":
			return ok().put("level", u.guestLevel).put("guestpassword", u.guestPassword == null ? JSONObject.NULL : u.guestPassword);
		case "setguestlevel.php":
			return setGuestLevel(u, p);
		case "sendmail.php":
			return sendMail(u, p, now);
		case "friendslots.php":
			return friendSlots(u);
		case "checkpurchase.php":
			return checkPurchase(u, p);
		case "registergcm.php":
			return registerGcm(u, p);
		case "gcmping.php":
			u.lastPing = now;
			return ok().put("ok", true);
		case "errors.php":
			errorLog.add(new JSONObject().put("username", u.name).put("log", param(p, "log")).put("time", now));
			return ok().put("ok", true);
		case "commandresult.php":
			commandResults.add(new JSONObject().put("username", u.name).put("command", param(p, "command"))
					.put("result", param(p, "result")).put("time", now));
			return ok().put("ok", true);
		default:
			return null;
		}
	}

	private static boolean isKnownAction(String action) {
		switch (action) {
		case "login.php": case "locations.php": case "status.php": case "sendmessage.php": case "friendlocations.php":
		case "friends.php": case "addfriend.php": case "replyfriend.php": case "friendvisibility.php":
		case "privateregions.php": case "setprivateregions.php": case "trackconfig.php": case "settrackconfig.php":
		case "guestlevel.php": case "setguestlevel.php": case "sendmail.php": case "friendslots.php":
		case "checkpurchase.php": case "registergcm.php": case "gcmping.php": case "errors.php": case "commandresult.php":
			return true;
		default:
			return false;
		}
	}

	private User authenticate(Map<String, String> p) {
		String name = param(p, "username");
		User u = name == null ? null : users.get(name.trim().toLowerCase());
		if (u == null || !u.password.equals(param(p, "password"))) {
			return null;
		}
		return u;
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String username = param(p, "username");
		String password = param(p, "password");
		String error = checkNewAccount(username, password);
		if (error != null) {
			return new JSONObject().put("error", error);
		}
		createUser(username, password, param(p, "nickname"));
		return ok().put("message", "Account created.");
	}

	private String checkNewAccount(String username, String password) {
		if (username == null || username.trim().length() == 0) {
			return "Please enter a username.";
		}
		String name = username.trim().toLowerCase();
		if (!name.matches("[a-z0-9._\\-]+")) {
			return "The username may contain only letters, digits, '.', '_' and '-'.";
		}
		if (password == null || password.length() == 0) {
			return "Please enter a password.";
		}
		if (users.containsKey(name)) {
			return "This username is already taken.";
		}
		return null;
	}

	private User createUser(String username, String password, String nickname) {
		User u = new User();
		u.id = nextUserId++;
		u.name = username.trim().toLowerCase();
		u.password = password;
		u.nickname = nickname != null && nickname.trim().length() > 0 ? nickname.trim() : u.name;
		users.put(u.name, u);
		usersById.put(u.id, u);
		return u;
	}

	private JSONObject login(User u) throws JSONException {
		u.logins++;
		JSONObject answer = ok().put("userId", u.id).put("nickname", u.nickname).put("videoinfos", new JSONArray(videoInfos.toString()));
		if (shareGuestUrlMessage != null) {
			answer.put("shareGuestUrlMessage", shareGuestUrlMessage);
		}
		if (u.logConfigurationCode != null) {
			answer.put("logConfigurationCode", u.logConfigurationCode);
		}
		return answer;
	}

	/** Stores the points (one per client time) and the battery reading; acknowledges every id. */
	private JSONObject locations(User u, Map<String, String> p, long now) throws JSONException {
		JSONArray synced = new JSONArray();
		String text = param(p, "locations");
		if (text != null && text.length() > 0) {
			JSONArray points = new JSONArray(text);
			for (int i = 0; i < points.length(); i++) {
				JSONObject point = points.getJSONObject(i);
				if (point.has("lat") && point.has("lon")) {
					storePoint(u, point, now);
				}
				if (point.has("id")) {
					synced.put(new JSONObject().put("id", point.get("id")));
				}
			}
		}
		String battery = param(p, "battery");
		if (battery != null && battery.length() > 0) {
			u.battery = new JSONObject(battery);
			u.batteryReceived = now;
		}
		return ok().put("synced", synced);
	}

	private static void storePoint(User u, JSONObject in, long now) {
		try {
			long clientTime = in.optLong("clienttime", now);
			for (JSONObject stored : u.points) {
				if (stored.getLong("clienttime") == clientTime) {
					return;
				}
			}
			JSONObject point = new JSONObject();
			point.put("lat", in.getDouble("lat"));
			point.put("lon", in.getDouble("lon"));
			point.put("alt", in.optDouble("alt", -1));
			point.put("acc", in.optDouble("acc", -1));
			point.put("speed", in.optDouble("speed", -1));
			point.put("bea", in.optDouble("bea", -1));
			point.put("provider", in.isNull("provider") ? JSONObject.NULL : in.optString("provider"));
			point.put("clienttime", clientTime);
			point.put("servertime", now);
			point.put("locfixtime", in.optLong("locfixtime", clientTime));
			int at = u.points.size();
			while (at > 0 && u.points.get(at - 1).getLong("clienttime") > clientTime) {
				at--;
			}
			u.points.add(at, point);
			while (u.points.size() > MAX_POINTS_PER_USER) {
				u.points.remove(0);
			}
		} catch (JSONException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/** Viewers, and the messages, commands and configuration requests waiting, delivered once. */
	private JSONObject status(User u, long now) throws JSONException {
		JSONObject answer = ok().put("viewers", viewers(u, now));
		answer.put("messages", new JSONArray(u.inbox));
		u.inbox.clear();
		answer.put("commands", new JSONArray(u.commands));
		u.commands.clear();
		if (u.pendingConfig != null) {
			answer.put("config", u.pendingConfig);
			u.pendingConfig = null;
		}
		if (u.configRequested) {
			answer.put("getconfig", u.configFilter == null ? JSONObject.NULL : u.configFilter);
			u.configRequested = false;
			u.configFilter = null;
		}
		return answer;
	}

	private static int viewers(User u, long now) {
		while (!u.webViews.isEmpty() && now - u.webViews.get(0) > WEB_VIEW_VALID_MS) {
			u.webViews.remove(0);
		}
		return u.viewers + u.webViews.size();
	}

	private JSONObject sendMessage(User u, Map<String, String> p, long now) throws JSONException {
		String text = param(p, "message");
		if (text == null || text.trim().length() == 0) {
			return new JSONObject().put("error", "Empty message.");
		}
		long clientTime = parseLong(param(p, "clienttime"), now);
		long to = parseLong(param(p, "to"), -1);
		if (to == -1) {
			u.viewerMessages.add(new JSONObject().put("message", text).put("clienttime", clientTime).put("servertime", now));
			return ok();
		}
		User receiver = usersById.get(to);
		if (receiver == null) {
			return new JSONObject().put("error", "User not found.");
		}
		if (friendship(u, receiver, false) == null && friendship(receiver, u, false) == null) {
			return new JSONObject().put("error", "This user is not your friend.");
		}
		receiver.inbox.add(message(u.nickname, u.name, u.id, clientTime, now, text));
		return ok();
	}

	private static JSONObject message(String nickname, String username, long userId, long clientTime, long serverTime, String text) {
		try {
			return new JSONObject().put("nickname", nickname).put("username", username).put("userId", userId)
					.put("clienttime", clientTime).put("servertime", serverTime).put("message", text);
		} catch (JSONException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/** The caller and every friend whose grant to the caller is in force, with points and battery. */
	private JSONObject friendLocations(User u, long now) throws JSONException {
		JSONArray list = new JSONArray();
		list.put(userLocations(u, u, now));
		for (User other : users.values()) {
			if (other != u && canSee(u, other)) {
				list.put(userLocations(u, other, now));
			}
		}
		return ok().put("users", list);
	}

	private boolean canSee(User viewer, User owner) {
		Friendship f = friendship(viewer, owner, false);
		return f != null && f.requested && f.granted && !f.disabled && owner.guestLevel != LEVEL_MYSELF_ONLY;
	}

	private JSONObject userLocations(User viewer, User owner, long now) throws JSONException {
		JSONObject entry = new JSONObject();
		entry.put("userId", owner.id);
		entry.put("username", owner.name);
		entry.put("nickname", owner.nickname);
		entry.put("hasIcon", owner.iconRaw != null || owner.iconFramed != null);
		entry.put("iconAnchorX", owner.iconAnchorX);
		entry.put("iconAnchorY", owner.iconAnchorY);
		entry.put("lastSeen", owner.lastSeen);
		if (owner.battery != null) {
			long clientTime = owner.battery.optLong("clientTime", 0);
			long since = clientTime > 0 && clientTime <= now ? clientTime : owner.batteryReceived;
			entry.put("battery", new JSONObject().put("chargeLevel", owner.battery.optDouble("chargeLevel", -1))
					.put("temperature", owner.battery.optInt("temperature", -1))
					.put("charging", owner.battery.optBoolean("charging", false))
					.put("ageSec", Math.max(0, now - since) / 1000));
		} else {
			entry.put("battery", JSONObject.NULL);
		}
		entry.put("trackConfig", trackWindow(viewer, owner));
		JSONArray points = new JSONArray();
		for (JSONObject stored : owner.points) {
			if (viewer != owner && isPrivate(owner, stored)) {
				continue;
			}
			JSONObject point = new JSONObject(stored.toString());
			long clientTime = stored.getLong("clienttime");
			point.put("ageSec", Math.max(0, now - Math.min(clientTime, now)) / 1000);
			points.put(point);
		}
		while (points.length() > MAX_TRACK_POINTS) {
			points.remove(0);
		}
		entry.put("points", points);
		return entry;
	}

	/** A point inside one of the owner's private regions, or outside an inverse one, is not shown to others. */
	private static boolean isPrivate(User owner, JSONObject point) {
		double lat = point.optDouble("lat");
		double lon = point.optDouble("lon");
		for (int i = 0; i < owner.regions.length(); i++) {
			JSONObject r = owner.regions.optJSONObject(i);
			boolean inside = lat >= r.optDouble("swLat") && lat <= r.optDouble("neLat")
					&& lon >= r.optDouble("swLon") && lon <= r.optDouble("neLon");
			if (inside != r.optBoolean("inverse", false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The track window TrackConfig reads: for the own track the OWN limits (none when
	 * OWN_AUTOTRACK_IGNORE_LIMIT_SELF_VIEWING), for a friend the tighter of the viewer's FRIEND
	 * limits and the friend's OWN limits.
	 */
	private static JSONObject trackWindow(User viewer, User owner) throws JSONException {
		JSONObject window = new JSONObject();
		if (viewer == owner) {
			if (!"true".equals(owner.trackSettings.optString("OWN_AUTOTRACK_IGNORE_LIMIT_SELF_VIEWING"))) {
				limit(window, owner.trackSettings, "OWN_AUTOTRACK_");
			}
		} else {
			limit(window, viewer.trackSettings, "FRIEND_AUTOTRACK_");
			limit(window, owner.trackSettings, "OWN_AUTOTRACK_");
		}
		return window;
	}

	private static void limit(JSONObject window, JSONObject settings, String prefix) throws JSONException {
		tighter(window, "trackMinDate", settings, prefix + "MIN_DATE", true);
		tighter(window, "trackMaxOffsetNow", settings, prefix + "MAX_OFFSET_NOW", false);
		tighter(window, "trackMaxOffsetEnd", settings, prefix + "MAX_OFFSET_END", false);
	}

	private static void tighter(JSONObject window, String key, JSONObject settings, String settingKey, boolean larger) throws JSONException {
		if (!settings.has(settingKey) || settings.isNull(settingKey)) {
			return;
		}
		long value = settings.getLong(settingKey);
		if (window.has(key)) {
			value = larger ? Math.max(value, window.getLong(key)) : Math.min(value, window.getLong(key));
		}
		window.put(key, value);
	}

	private JSONArray friendInfos(User u) {
		JSONArray list = new JSONArray();
		for (User other : users.values()) {
			Friendship mine = friendship(u, other, false);
			Friendship theirs = friendship(other, u, false);
			if (other == u || (mine == null && theirs == null)) {
				continue;
			}
			try {
				list.put(new JSONObject().put("userId", other.id).put("username", other.name).put("nickname", other.nickname)
						.put("ownUserRequestedAuthorization", mine != null && mine.requested)
						.put("ownUserAuthRequestGranted", mine != null && mine.granted)
						.put("friendRequestedAuthorization", theirs != null && theirs.requested)
						.put("friendAuthRequestGranted", theirs != null && theirs.granted)
						.put("disabled_by_friend", mine != null && mine.disabled));
			} catch (JSONException ex) {
				throw new IllegalArgumentException(ex);
			}
		}
		return list;
	}

	private JSONObject addFriend(User u, Map<String, String> p) throws JSONException {
		String name = param(p, "friend");
		User other = name == null ? null : users.get(name.trim().toLowerCase());
		JSONObject answer = new JSONObject().put("maxFriendsReached", false).put("maxAllowedFriends", u.maxFriends);
		if (other == null) {
			return answer.put("error", "User not found");
		}
		if (other == u) {
			return answer.put("error", "You cannot add yourself.");
		}
		Friendship f = friendship(u, other, false);
		if (f != null && f.requested) {
			return answer.put("error", JSONObject.NULL);
		}
		if (requestCount(u) >= u.maxFriends) {
			return answer.put("error", "Maximum number of friends reached.").put("maxFriendsReached", true);
		}
		friendship(u, other, true).requested = true;
		return answer.put("error", JSONObject.NULL);
	}

	private int requestCount(User u) {
		int count = 0;
		for (User other : users.values()) {
			Friendship f = friendship(u, other, false);
			if (f != null && f.requested) {
				count++;
			}
		}
		return count;
	}

	/**
	 * friendContext 0: the friend's request to see the caller (accept grants it, else it is
	 * removed); 1: the caller's request to see the friend (accept asks again, else it is removed).
	 */
	private JSONObject replyFriend(User u, Map<String, String> p) throws JSONException {
		User other = usersById.get(parseLong(param(p, "friendId"), -1));
		if (other == null || other == u) {
			return new JSONObject().put("error", "User not found.");
		}
		boolean friendContext = "1".equals(param(p, "friendContext"));
		boolean accept = "1".equals(param(p, "accept"));
		if (friendContext) {
			if (accept) {
				Friendship f = friendship(u, other, false);
				if ((f == null || !f.requested) && requestCount(u) >= u.maxFriends) {
					return new JSONObject().put("error", "Maximum number of friends reached.");
				}
				friendship(u, other, true).requested = true;
			} else {
				friendships.remove(key(u, other));
			}
		} else {
			Friendship f = friendship(other, u, false);
			if (f == null || !f.requested) {
				return new JSONObject().put("error", "There is no request of this user.");
			}
			if (accept) {
				f.granted = true;
			} else {
				friendships.remove(key(other, u));
			}
		}
		return ok();
	}

	/** flag 1: the caller hides (disabled 1) or shows the friend on the caller's map. */
	private JSONObject friendVisibility(User u, Map<String, String> p) throws JSONException {
		User other = usersById.get(parseLong(param(p, "friendId"), -1));
		if (other == null) {
			return new JSONObject().put("error", "User not found.");
		}
		Friendship f = "0".equals(param(p, "flag")) ? friendship(other, u, false) : friendship(u, other, false);
		if (f == null) {
			return new JSONObject().put("error", "This user is not your friend.");
		}
		f.disabled = "1".equals(param(p, "disabled"));
		return ok();
	}

	private JSONObject setPrivateRegions(User u, Map<String, String> p) throws JSONException {
		String text = param(p, "regions");
		JSONArray in = new JSONArray(text == null || text.length() == 0 ? "[]" : text);
		JSONArray regions = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			JSONObject r = in.getJSONObject(i);
			if (!r.has("swLat") || !r.has("swLon") || !r.has("neLat") || !r.has("neLon")) {
				return new JSONObject().put("error", "Invalid region.");
			}
			regions.put(new JSONObject().put("swLat", r.getDouble("swLat")).put("swLon", r.getDouble("swLon"))
					.put("neLat", r.getDouble("neLat")).put("neLon", r.getDouble("neLon"))
					.put("inverse", r.optBoolean("inverse", false)));
		}
		u.regions = regions;
		return ok();
	}

	private JSONObject trackConfig(User u) throws JSONException {
		JSONObject answer = ok();
		for (String key : LIMIT_KEYS) {
			answer.put(key, u.trackSettings.has(key) ? u.trackSettings.get(key) : JSONObject.NULL);
		}
		for (String key : FLAG_KEYS) {
			answer.put(key, u.trackSettings.optString(key, "false"));
		}
		return answer;
	}

	/** Replaces the settings: a limit not sent is unset. */
	private JSONObject setTrackConfig(User u, Map<String, String> p) throws JSONException {
		JSONObject settings = new JSONObject();
		for (String key : LIMIT_KEYS) {
			String value = param(p, key);
			if (value != null && value.length() > 0) {
				try {
					settings.put(key, Long.parseLong(value));
				} catch (NumberFormatException ex) {
					return new JSONObject().put("error", "Invalid value for " + key + ".");
				}
			}
		}
		for (String key : FLAG_KEYS) {
			settings.put(key, String.valueOf("true".equalsIgnoreCase(param(p, key))));
		}
		u.trackSettings = settings;
		return ok();
	}

	private JSONObject setGuestLevel(User u, Map<String, String> p) throws JSONException {
		int level = (int) parseLong(param(p, "level"), -1);
		if (level != LEVEL_MYSELF_ONLY && level != LEVEL_ACCEPTED_USERS && level != LEVEL_GUESTS) {
			return new JSONObject().put("error", "Invalid level.");
		}
		String password = param(p, "guestpassword");
		u.guestLevel = level;
		u.guestPassword = password == null || password.trim().length() == 0 ? null : password.trim();
		return ok();
	}

	private JSONObject sendMail(User u, Map<String, String> p, long now) throws JSONException {
		String recipient = param(p, "recipient");
		if (recipient == null || !recipient.matches("[^@\\s]+@[^@\\s]+")) {
			return new JSONObject().put("error", "Invalid e-mail address: " + recipient);
		}
		// kept for inspection, never sent
		mails.add(new JSONObject().put("from", u.name).put("recipient", recipient).put("body", param(p, "body"))
				.put("flag", param(p, "flag")).put("time", now));
		return ok().put("message", "Email sent.");
	}

	private JSONObject friendSlots(User u) throws JSONException {
		JSONArray schedule = new JSONArray();
		schedule.put(new JSONObject().put("from", JSONObject.NULL).put("until", JSONObject.NULL).put("maxFriends", u.maxFriends));
		return ok().put("maxFriendsNow", u.maxFriends).put("activeIndex", 0).put("friendslotschedule", schedule)
				.put("availableProducts", new JSONArray(slotProducts.toString()));
	}

	/**
	 * Whether the user may buy the product in the amount asked. An allowed request gets an sku and
	 * a payload naming the request; buying still ends at the purchase verification, which refuses.
	 */
	private JSONObject checkPurchase(User u, Map<String, String> p) throws JSONException {
		String product = param(p, "product");
		int amount = (int) parseLong(param(p, "amount"), 0);
		int durationValue = (int) parseLong(param(p, "durationValue"), 0);
		String durationUnit = param(p, "durationUnit");
		int active;
		int maxAdditional;
		boolean offered;
		if ("ad_free".equals(product)) {
			active = 0;
			maxAdditional = 1;
			offered = true;
		} else if ("friend_slot".equals(product)) {
			active = Math.max(0, u.maxFriends - DEFAULT_MAX_FRIENDS);
			maxAdditional = Math.max(0, MAX_FRIENDS_LIMIT - u.maxFriends);
			offered = false;
			for (int i = 0; i < slotProducts.length(); i++) {
				JSONObject offer = slotProducts.getJSONObject(i);
				offered |= offer.getInt("amount") == amount && offer.getInt("durationValue") == durationValue
						&& offer.getString("durationUnit").equals(durationUnit);
			}
		} else {
			return new JSONObject().put("error", "Unknown product.");
		}
		boolean allowed = offered && amount > 0 && amount <= maxAdditional && durationValue > 0
				&& durationUnit != null && durationUnit.length() > 0;
		JSONObject answer = ok().put("activeAmount", active).put("maxAdditionalAmount", maxAdditional)
				.put("buyRequestedAmountAllowed", allowed);
		if (allowed) {
			// the ad-free licence is the store product the app knows (BillingManager.adFreeProductId)
			String sku = "ad_free".equals(product) ? "ad_free_1_year" : product + "_" + amount + "_" + durationValue + durationUnit;
			String payload = "request-" + (++purchaseSequence);
			answer.put("purchaseSku", sku).put("serverPayload", payload);
			purchaseRequests.add(new JSONObject().put("username", u.name).put("product", product).put("amount", amount)
					.put("durationValue", durationValue).put("durationUnit", durationUnit).put("sku", sku).put("payload", payload));
		}
		return answer;
	}

	private JSONObject registerGcm(User u, Map<String, String> p) throws JSONException {
		String id = param(p, "regid");
		if (id == null || id.trim().length() == 0) {
			return new JSONObject().put("error", "Missing registration id.");
		}
		u.pushId = id.trim();
		return ok().put("ok", true);
	}

	private JSONObject icon(Map<String, String> p) throws JSONException {
		User u = usersById.get(parseLong(param(p, "id"), -1));
		JSONObject answer = new JSONObject();
		if (u == null) {
			answer.put("error", "User not found.");
		}
		byte[] raw = u != null ? u.iconRaw : null;
		byte[] framed = u != null ? u.iconFramed : null;
		answer.put("iconraw", raw != null ? Base64.getEncoder().encodeToString(raw) : JSONObject.NULL);
		answer.put("iconframed", framed != null ? Base64.getEncoder().encodeToString(framed) : JSONObject.NULL);
		answer.put("hasIcon", raw != null || framed != null);
		answer.put("iconAnchorX", u != null ? u.iconAnchorX : 0);
		answer.put("iconAnchorY", u != null ? u.iconAnchorY : 0);
		return answer;
	}

	/**
	 * The web viewer (viewuser, guestpassword) and the help pages (page): minimal HTML. A view of a
	 * user who shares with guests counts as a viewer for a minute.
	 */
	private String indexPage(Map<String, String> p) {
		String viewUser = param(p, "viewuser");
		if (viewUser == null) {
			String page = param(p, "page");
			return html("Help", "<h1>Help" + (page != null ? ": " + escape(page) : "") + "</h1>"
					+ "<p>Start the tracking service, add friends and share your position.</p>");
		}
		User u = users.get(viewUser.trim().toLowerCase());
		if (u == null) {
			return html("Unknown user", "<p>Unknown user.</p>");
		}
		if (u.guestLevel != LEVEL_GUESTS) {
			return html(u.nickname, "<p>" + escape(u.nickname) + " does not share the position with guests.</p>");
		}
		if (u.guestPassword != null && !u.guestPassword.equals(param(p, "guestpassword"))) {
			return html(u.nickname, "<p>A guest password is needed to see " + escape(u.nickname) + ".</p>");
		}
		long now = System.currentTimeMillis();
		u.webViews.add(now);
		StringBuilder body = new StringBuilder("<h1>" + escape(u.nickname) + "</h1>");
		JSONObject last = null;
		for (JSONObject point : u.points) {
			if (!isPrivate(u, point)) {
				last = point;
			}
		}
		if (last != null) {
			body.append("<p>Position: ").append(last.optDouble("lat")).append(", ").append(last.optDouble("lon"))
					.append(" (").append(Math.max(0, now - last.optLong("clienttime")) / 1000).append(" s ago)</p>");
		} else {
			body.append("<p>No position available.</p>");
		}
		for (JSONObject message : u.viewerMessages) {
			body.append("<p>").append(escape(message.optString("message"))).append("</p>");
		}
		return html(u.nickname, body.toString());
	}

	// ---------------------------------------------------------------- helpers

	private Friendship friendship(User viewer, User owner, boolean create) {
		Friendship f = friendships.get(key(viewer, owner));
		if (f == null && create) {
			f = new Friendship();
			friendships.put(key(viewer, owner), f);
		}
		return f;
	}

	private static String key(User viewer, User owner) {
		return viewer.id + ">" + owner.id;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("error", JSONObject.NULL);
	}

	private static JSONObject product(int amount, int durationValue, String durationUnit, String caption) {
		try {
			return new JSONObject().put("amount", amount).put("durationValue", durationValue).put("durationUnit", durationUnit)
					.put("caption", caption);
		} catch (JSONException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	private static String param(Map<String, String> p, String key) {
		return p.get(key);
	}

	private static long parseLong(String text, long fallback) {
		try {
			return text == null ? fallback : Long.parseLong(text.trim());
		} catch (NumberFormatException ex) {
			return fallback;
		}
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body>"
				+ body + "</body></html>";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
