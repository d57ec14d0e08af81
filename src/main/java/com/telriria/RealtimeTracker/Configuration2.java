/*
 * Holds the app's settings as static fields and moves them between memory, Android
 * SharedPreferences and JSON. init stores the application context and, on the first call only,
 * installs a crash handler and migrates an older preference file. Every call then runs
 * loadPreferences, which reads each key with a fallback, checks intervals against the decoded
 * privilege flags, and writes everything back when a stored value was missing or unusable.
 * savePreferences writes nearly every field in one commit; toJson exports a filtered subset;
 * fromJson imports changes, counts them and saves once if any differed. Most single-value setters
 * persist at once under the shared lock and stamp lastSettingsChangeMs, and init must run before
 * any method that touches prefs or appContext.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.telriria.RealtimeTracker.ads.AdNetwork;
import com.telriria.RealtimeTracker.ads.AdSettings;
import com.telriria.RealtimeTracker.ads.AdsUtils;
import com.telriria.RealtimeTracker.ads.Gender;
import com.telriria.RealtimeTracker.analytics.AnalyticsHolder;
import com.telriria.RealtimeTracker.analytics.TrackerType;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores all configuration data.
 */
public class Configuration2 {
    /**
     * Google Analytics tracking id.
     */
    public static String analyticsTrackingId = "UA-00000000-0";

    /**
     * SMS keyword.
     */
    public static String smsInvocationKeyword = null;

    public static int minNetworkIntervalSec = 200;

    public static int maxHistoryPoints = 200;

    public static int replaceLastMaxGapMs = 30000;

    public static int replaceLastMaxSpanMs = 30000;

    public static int maxTrackGapMs = 1800000;

    public static int httpConnectTimeoutMs = 10000;

    public static int httpReadTimeoutMs = 30000;

    public static long dataRefreshIntervalMs = 300000L;

    /**
     * Persisted under the key maxBufferedTrackPoints. loadPreferences falls back to 100 when the
     * key is absent, and setMaxBufferedTrackPoints writes it only when the value actually changes.
     */
    public static int maxBufferedTrackPoints = 100;

    /**
     * Lock for settings changes.
     */
    private static Object lock = new Object();

    /**
     * The ad network to be used.
     */
    static AdNetwork adProvider = AdNetwork.Admob;

    /**
     * Persistent preference store.
     */
    private static SharedPreferences prefs;

    /**
     * The application context.
     */
    public static Context appContext;

    /**
     * Whether GPS is enabled on service start.
     */
    public static boolean gpsOnServiceStart = true;

    /**
     * loadPreferences forces this to true on every load, and no save or JSON path writes it, so
     * any other value assigned at runtime lasts only until the next init.
     */
    public static boolean alwaysRecordTrack = true;

    /**
     * Whether GPS should be used when viewers are active.
     */
    public static boolean gpsOnViewers = false;

    /**
     * The user name.
     */
    private static String username;

    /**
     * The password.
     */
    private static String password;

    public static int openMainTabId;

    public static Date adBirthday;

    public static boolean manualUpdateMode = false;

    /**
     * The ID of the latest seen news entry.
     */
    private static int newsId;

    /**
     * The ad keywords used for targeting.
     */
    public static String adKeywords;

    /**
     * The desired GPS update interval in seconds.
     */
    private static int gpsUpdateIntervalSec = 15;

    /**
     * The desired update interval in seconds when there are viewers.
     */
    private static int gpsUpdateIntervalSecOnViewers = -1;

    /**
     * The desired update interval in seconds when charging.
     */
    private static int gpsUpdateIntervalSecOnCharging = -1;

    /**
     * The privilege flags that are stored as an integer value.
     */
    private static int privilegesCode;

    /**
     * The signature of the privileges code.
     */
    private static String privilegesCodeSig;

    /**
     * The salt used in the signature of the privileges code.
     */
    private static String salt;

    /**
     * Integer value of the ad workarounds.
     */
    static int adWorkaroundsCodeValue = ActivityFlags.DESTROY_ON_PAUSE.getValue()
            | ActivityFlags.ADMOB_FORCE_FREE_RESOURCES.getValue();

    /**
     * The enabled ad workarounds.
     */
    public static EnumSet adWorkarounds = ActivityFlags.flagsFromMask(adWorkaroundsCodeValue);

    /**
     * The privileges decoded from the privileges code.
     */
    private static EnumSet privileges = EnumSet.noneOf(FeatureFlag.class);

    /**
     * The log configuration code.
     */
    public static String logConfigurationCode = "";

    /**
     * The message used when sharing the guest URL.
     */
    public static String shareGuestUrlMessage;

    /**
     * Whether to automatically start tracking on device startup.
     */
    public static boolean autostart = false;

    /**
     * Whether traffic data should be displayed on the map.
     */
    public static boolean displayTraffic;

    /**
     * Whether to display the user's own track.
     */
    public static boolean displayOwnTrack;

    /**
     * Whether to display the tracks of the user's friends.
     */
    public static boolean displayFriendTracks;

    /**
     * Whether to display GPS accuracy circles on the maps.
     */
    public static boolean displayAccuracyCircles;

    /**
     * The minimum GPS distance in meters.
     */
    public static int minGPSDistanceMeters;

    /**
     * The selected map.
     */
    public static int selectedMap;

    /**
     * Whether the guest password should be included in the shared URL.
     */
    public static boolean includeGuestPwdInShareURL = true;

    /**
     * The ringtone on incoming messages.
     */
    public static String messageRingtone;

    /**
     * Whether to vibrate on incoming messages.
     */
    public static boolean vibrateOnMessage;

    /**
     * The ringtone on viewer change.
     */
    public static String ringtoneOnViewerChange;

    /**
     * Whether to vibrate on viewer change.
     */
    public static boolean vibrateOnViewerChange;

    /**
     * Whether to change the icon when there are viewers.
     */
    public static boolean changeIconOnViewers;

    /**
     * The GPS back-off time in seconds.
     */
    public static int gpsBackOffTimeSec = 300;

    /**
     * The GPS timeout in seconds.
     */
    public static int gpsTimeoutSec = 120;

    /**
     * The short GPS back-off time in seconds.
     */
    public static int gpsShortBackOffTimeSec = 10;

    /**
     * The number of short back-off times before performing the default
     * back-off.
     */
    public static int gpsShortBackOffTimeCounterLimit = 3;

    public static int gpsMoveAlternateBackOffTimeSec = 120;

    /**
     * The threshold of the GPS timeout counter at which the move monitor should be used,
     * -1 if disabled.
     */
    public static int gpsTimeoutCounterThresholdUseMoveMonitor = -1;

    /**
     * The battery monitor interval in seconds.
     */
    public static int batteryMonitorIntervalSec = 600;

    /**
     * The acceleration threshold of the move monitor.
     */
    public static float moveAccelerationThreshold = 0.4F;

    /**
     * The move monitor interval in seconds.
     */
    public static long moveMonitorIntervalSec = 20L;

    /**
     * The move monitor sample duration in seconds.
     */
    public static long moveMonitorSampleDurationSec = 5L;

    /**
     * The threshold of the same location counter at which the move monitor should be used.
     */
    public static int sameLocationCounterMoveMonitorThreshold = -1;

    public static Gender adGender;

    /**
     * The required GPS accuracy level.
     */
    public static AccuracyLevel gpsAccuracyLimit;

    /**
     * The mode used to initialize the timer manager.
     */
    public static TimerMode timerManagerMode;

    /**
     * The minimum interval of the alarm manager.
     */
    public static long minimumAlarmManagerIntervalMs;

    /* INTERSTITIAL ADS SETTINGS BEGIN */

    /**
     * The timestamp of the last display of the interstitial ad.
     */
    public static long timeLastInterstitialDisplayed;

    /**
     * The minimum interval between interstitial ad displays.
     */
    public static long interstitialMinDistanceMs = 86400000L;

    /**
     * The minimum interval between interstitial ad displays when the app is left.
     */
    public static long leaveAppInterstitialMinDistanceMs = 86400000L;

    /**
     * The minimum interval between interstitial ad displays
     * when returning from a sub-view.
     */
    public static long returnFromSubViewInterstitialMinDistanceMs = 86400000L;

    /**
     * The offset before an interstitial ad is displayed the first time.
     */
    public static long interstitialStartOffsetMs = 120000;

    /**
     * The offset before an interstitial ad is displayed when leaving the app.
     */
    public static long leaveAppInterstitialStartOffsetMs = 0;

    /* INTERSTITIAL ADS SETTINGS END */

    /**
     * Whether to use smart banner ads.
     */
    public static boolean adSmartBanner = true;

    /**
     * The ad options code.
     */
    public static String adOptionsCode = "";

    /**
     * The wake lock mode.
     */
    public static volatile WakeMode wakeLockMode = WakeMode.NoSleepOnGPS;

    /**
     * The data connection control mode.
     */
    public static volatile ConnectionControlMode connectionControlMode = ConnectionControlMode.Disabled;

    /**
     * Threshold in seconds for keeping GPS on.
     */
    public static int keepGpsOnThresholdSec = 15;

    /**
     * The units.
     */
    public static DistanceUnit unit;

    /**
     * Whether to use additional GPS commands.
     */
    public static boolean gpsExtraCommands = false;

    /**
     * Whether to send network locations to the server.
     */
    public static boolean sendNetworkLocation = true;

    /**
     * Network location send interval in seconds.
     */
    private static int networkLocationSendIntervalSec = 120;

    /**
     * Whether an unrecoverable error has occurred.
     */
    public static boolean unrecoverableError = false;

    /**
     * Time of the last local settings change (elapsed realtime).
     */
    public static long lastSettingsChangeMs = 0L;

    /**
     * Time of the last settings change imported from JSON (elapsed realtime).
     */
    public static long lastRemoteChangeMs = 0L;

    /**
     * The circle stroke paint.
     */
    public static Paint circleStrokePaint = new Paint();

    /**
     * The circle fill paint.
     */
    public static Paint circleFillPaint = new Paint();

    /**
     * The green circle stroke paint.
     */
    public static Paint greenCircleStrokePaint = new Paint();

    /**
     * The green circle fill paint.
     */
    public static Paint greenCircleFillPaint = new Paint();

    static {
        // Color.parseColor reads these strings as #AARRGGBB, so each fill has a much lower alpha
        // byte than its matching stroke. The circles are drawn mostly transparent, with a clearer
        // outline.
        circleFillPaint.setColor(Color.parseColor("#115555FF"));
        circleStrokePaint.setColor(Color.parseColor("#995555FF"));
        // Only the two stroke paints get STROKE style, a 2-pixel width and anti-aliasing; the fill
        // paints keep Paint's default fill style.
        circleStrokePaint.setAntiAlias(true);
        circleStrokePaint.setStrokeWidth(2.0F);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        // The green pair is set up exactly like the blue pair above and differs only in colour, so
        // the same drawing code works with either set.
        greenCircleFillPaint.setColor(Color.parseColor("#1133FF33"));
        greenCircleStrokePaint.setColor(Color.parseColor("#9933FF33"));
        greenCircleStrokePaint.setAntiAlias(true);
        greenCircleStrokePaint.setStrokeWidth(2.0F);
        greenCircleStrokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Text size in sp, or -1 if not set.
     */
    private static float textSize = -1;

    /**
     * This field and the other invalid-GPS-data fields below are read in loadPreferences with the
     * same fallbacks as their initializers, written by savePreferences and exchanged by toJson and
     * fromJson, with no range check anywhere in this class.
     */
    public static int invalidGpsDataHandlingThreshold = 1;

    public static int maxInvalidGpsDataRetries = 10;

    public static boolean accuracyGpsTimeout = false;

    public static int invalidGpsDataTimeoutThreshold = 12;

    public static int invalidGpsDataTimeoutDurationMs = 10 * 1000;

    /**
     * The minimum number of GPS fixes before location data is accepted.
     */
    public static int minGpsFixesBeforeValid = 1;

    /**
     * Paired with fixSpeedBugMinGpsFixes; both follow the same load, save and JSON paths, with
     * fallbacks false and 3, and neither is validated.
     */
    public static boolean fixGpsSpeedBug = false;

    public static int fixSpeedBugMinGpsFixes = 3;

    /**
     * Whether the service should be running.
     */
    public static boolean serviceShouldRun = false;

    /**
     * Whether to autostart if the service was running.
     */
    public static boolean autostartIfWasRunning = false;

    /**
     * Whether to show a disclaimer for EU cookie laws.
     */
    public static boolean showCookieInfo = true;

    /**
     * The flag and counter are persisted separately: setAskSupportSendUrl writes the flag only
     * when it changes, while incrementAskSupportCounter writes the counter on every call.
     */
    public static boolean askSupportSendUrl = true;

    public static int askSupportSendUrlCounter = 0;

    /**
     * Whether Google Maps is supported.
     */
    public static boolean googleMapsSupported = true;

    public static boolean notificationsEnabled = false;

    /**
     * Whether Google Analytics is allowed.
     */
    private static boolean allowGoogleAnalytics = true;

    /**
     * Whether Google Analytics is enabled.
     */
    private static boolean googleAnalyticsEnabled = false;

    /**
     * Read, saved and exchanged through JSON only. Unlike the allowed and enabled flags, it plays
     * no part in isGoogleAnalyticsActive.
     */
    public static boolean googleAnalyticsAnonymizeIP = true;

    /**
     * Sample frequency for Google Analytics.
     */
    public static float googleAnalyticsSampleFrequency = -1;

    public static boolean crashDetected = false;

    /**
     * The reason of the last crash.
     */
    public static CrashReason lastCrashReason = null;

    /**
     * The time of the last crash, as reported by System.currentTimeMillis()
     */
    public static long lastCrashTime = -1;

    /**
     * Whether to enable the processing of remote commands via SMS.
     */
    public static boolean allowRemoteCommandSms = false;

    /**
     * The Google Cloud project number.
     */
    public static String googleProjectNumber = "000000000000";

    /**
     * Holds whatever list setPrivateRegions last received, including null. It starts as an empty
     * list, and this class never persists it.
     */
    private static List privateRegions = new ArrayList();

    /**
     * Kept in step with privateRegions only through setPrivateRegions. It is true exactly when
     * that list is non-null and has at least one entry.
     */
    public static boolean hasPrivateRegions = false;

    /**
     * Captured once in init, before CrashHandler replaces the process default, so the earlier
     * handler stays reachable. A non-null value also prevents a second install on later init
     * calls.
     */
    static Thread.UncaughtExceptionHandler defaultExceptionHandler = null;

    /**
     * Must be called before any method that reads prefs or appContext. The first call, while
     * appContext is still null, does the one-time setup. Every call, including repeats, reloads
     * all preferences and fetches the app tracker, so calling it again picks up whatever is
     * currently stored.
     */
    public static void init(Context context) {
        if (appContext == null) {
            // init ad manager
            AdsUtils.warmUp();

            // set up uncaught exception handler
            if (defaultExceptionHandler == null) {
                // The previous handler must be read before the new one is set; reversing these two
                // lines would lose the reference.
                defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }

            // The application context is kept rather than the passed one, because a static field
            // holds it for the whole process lifetime.
            appContext = context.getApplicationContext();
            // Migration runs before loadPreferences, so values moved out of the old file are
            // already visible to the load in this same init call.
            loadLegacyPreferences();
        }

        // Runs on every init call and overwrites in-memory values with stored ones; unsaved
        // in-memory changes are lost.
        loadPreferences();

        // init analytics
        AnalyticsHolder.getTracker(TrackerType.APP_TRACKER);
    }

    /**
     * Copies the username, password and update interval from the older TrackingServicePrefs file
     * into the default preferences, then deletes the old keys. It acts only while the old file
     * still holds a non-empty username, so once the keys are removed, later calls do nothing. A
     * missing interval falls back to 15. Example: an old username 'User1' is stored as 'user1'.
     */
    private static void loadLegacyPreferences() {
        // obtain data of old SharedPreferences
        SharedPreferences oldPrefs = appContext.getSharedPreferences("TrackingServicePrefs",
                Context.MODE_PRIVATE);
        String username = oldPrefs.getString("username", "");
        // getString returns the supplied default when the key is absent, so in practice the length
        // test decides whether migration runs.
        if (username != null && username.length() > 0) {
            username = username.toLowerCase();
            int updateInterval = oldPrefs.getInt("updateInterval", 15);
            String password = oldPrefs.getString("password", "");

            // perform migration
            synchronized (Configuration2.lock) {
                // Sets the shared prefs field early; loadPreferences reassigns the same default
                // store right afterwards.
                prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("username", username);
                edit.putString("password", password);
                edit.putInt("gpsUpdateIntervalSec", updateInterval);
                edit.commit();

                SharedPreferences.Editor editOld = oldPrefs.edit();
                // Only username, password and interval are copied; the other keys removed here are
                // deleted without their values being carried over.
                editOld.remove("updateInterval");
                editOld.remove("username");
                editOld.remove("password");
                editOld.remove("newsId");
                editOld.remove("adKeywords");
                editOld.remove("privilegesCode");
                editOld.remove("privilegesCodeSig");
                editOld.remove("salt");
                editOld.remove("asdfasdfasdf");
                editOld.commit();
            }
        }
    }

    /**
     * Reads every stored setting into the static fields, in an order that matters: migrations of
     * old keys first, then credentials and privileges, then interval checks that depend on the
     * decoded privileges, then everything else. Missing keys fall back to the shown defaults. When
     * an enum code is unknown, the interstitial timestamp is unset, or a move-monitor threshold
     * can't be used, forceSaveConfig is set. All settings are then written back at the end, so the
     * next load finds valid values.
     */
    private static void loadPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // migrate
        if (prefs.contains("autocontrol3G")) {
            boolean autocontrol3G = prefs.getBoolean("autocontrol3G", false);
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove("autocontrol3G");
            if (autocontrol3G) {
                // The field is set here, not only the stored key, because checkIntervals below
                // already reads connectionControlMode; the stored key itself is read only after
                // the interval checks.
                connectionControlMode = ConnectionControlMode.OnDemand;
                edit.putInt("connectionControlMode", ConnectionControlMode.OnDemand.getValue());
            }
            edit.commit();
        }
        // These two keys are removed without replacement, and their old values are never read.
        if (prefs.contains("keepGpsOn")) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove("keepGpsOn");
            edit.commit();
        }
        if (prefs.contains("useGcm")) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove("useGcm");
            edit.commit();
        }
        // Contact groups move from the default store into ContactGroupPrefs, which is where
        // saveContactGroups and loadContactGroups work. The old key is removed and committed
        // before the copy is written.
        if (prefs.contains("contactgroups")) {
            String groups = prefs.getString("contactgroups", "");
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove("contactgroups");
            edit.commit();
            SharedPreferences contactPrefs = appContext.getSharedPreferences("ContactGroupPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor contactEdit = contactPrefs.edit();
            contactEdit.putString("contactgroups", groups);
            contactEdit.commit();
        }

        // The stored code, signature and salt go into locals and are adopted only if setPrivileges
        // accepts the signature.
        int newPrivilegesCode = prefs.getInt("privilegesCode", 0);
        String newPrivilegesCodeSig = prefs.getString("privilegesCodeSig", "");
        String newSalt = prefs.getString("salt", "");

        // username is assigned before setPrivileges runs, so inside it the username comparison is
        // always equal. Only a privileges code that differs from the in-memory one triggers
        // verification; on a first load the in-memory code is 0.
        username = prefs.getString("username", "");
        // Trims and lowercases the stored name, and writes it back only when that changed it.
        // Example: ' User1 ' becomes 'user1' and is committed, while 'user1' is left untouched.
        if ((username != null) && (!username.equals(username.trim().toLowerCase()))) {
            username = username.trim().toLowerCase();
            synchronized (Configuration2.lock) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("username", username);
                lastSettingsChangeMs = SystemClock.elapsedRealtime();
                edit.commit();
            }
        }

        // The password is taken as stored, without any normalisation.
        password = prefs.getString("password", "");

        // verify and initialize settings
        Configuration2.setPrivileges(newSalt, username, password, newPrivilegesCode, newPrivilegesCodeSig);

        // Runs after setPrivileges, so a verified FreeInterval privilege is already in place when
        // intervals below 5 seconds are checked. Otherwise such stored intervals would be replaced
        // by fallbacks on every start.
        checkIntervals(prefs);

        // Falls back to 600 seconds, the same as the field initializer; the value is not
        // validated.
        batteryMonitorIntervalSec = prefs.getInt("batteryMonitorIntervalSec", 600);

        // The value is -1 when no news entry has ever been recorded.
        newsId = prefs.getInt("newsId", -1);

        // Blank or whitespace-only keywords become null in memory, the same rule setAdKeywords
        // applies.
        adKeywords = prefs.getString("adKeywords", null);
        if ((adKeywords != null) && (adKeywords.trim().equals(""))) {
            adKeywords = null;
        }

        // Goes through setLogConfiguration, so DebugFlags receives the stored code as well as the
        // field.
        setLogConfiguration(prefs.getString("logConfigurationCode", ""));

        // Any fallback below sets this flag. It leads to one savePreferences call at the end
        // instead of a separate write for each repair.
        boolean forceSaveConfig = false;

        // Passing null as the fallback lets an unknown or missing code be detected. It is then
        // replaced with Sufficient and the repair is saved.
        gpsAccuracyLimit = AccuracyLevel.findByValue(prefs.getInt("gpsAccuracyLimitId",
                -1), null);
        if (gpsAccuracyLimit == null) {
            gpsAccuracyLimit = AccuracyLevel.Sufficient;
            forceSaveConfig = true;
        }

        // Unlike the enum fields around it, an unknown or missing ad network code becomes Admob
        // without forcing a save.
        adProvider = AdNetwork.fromFlag(prefs.getInt("adProvider", -1), AdNetwork.Admob);

        // Both ad settings go through their setters, so AdSettings and the decoded workaround set
        // are updated along with the raw values. The workaround fallback is the current mask,
        // which is initially the two default flags.
        setAdOptions(prefs.getString("adOptionsCode", ""));
        setAdWorkarounds(prefs.getInt("adWorkaroundsCode", adWorkaroundsCodeValue));

        // Read after checkIntervals, so the interval checks above used the previous in-memory
        // mode, not this stored one.
        connectionControlMode = ConnectionControlMode.fromValue(prefs.getInt("connectionControlMode",
                -1), null);
        if (connectionControlMode == null) {
            connectionControlMode = ConnectionControlMode.Disabled;
            forceSaveConfig = true;
        }

        // Same pattern as the connection mode: an unknown or missing code gives NoSleepOnGPS and a
        // forced save.
        wakeLockMode = WakeMode.fromCode(prefs.getInt("wakeLockMode", -1),
                null);
        if (wakeLockMode == null) {
            wakeLockMode = WakeMode.NoSleepOnGPS;
            forceSaveConfig = true;
        }

        // The previous unit is kept so that a change on a repeat init can refresh the status
        // display. On the first load it is null, so no refresh happens.
        DistanceUnit oldUnit = unit;

        unit = DistanceUnit.fromCode(prefs.getInt("unitId", -1), null);
        if (unit == null) {
            unit = DistanceUnit.Imperial;
            forceSaveConfig = true;
        }

        // refresh status if the distance unit has changed
        if (oldUnit != null && oldUnit != unit) {
            StatusController.refreshStatus();
        }

        // A stored value of -1 means no timer mode has ever been saved.
        int savedTimerManagerMode = prefs.getInt("timerManagerModeId", -1);
        // Only on API level 21 does a missing mode get these fixed values. forceSaveConfig is not
        // set here, so they are stored only if another repair or a later save writes them.
        if (savedTimerManagerMode == -1 && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 without a saved mode: timer on short intervals,
            // alarm manager minimum interval of 32 minutes
            Configuration2.timerManagerMode = TimerMode.TIMER_ON_SHORT;
            Configuration2.minimumAlarmManagerIntervalMs = 1920000L;
        } else {
            // All other cases use the saved code, with TIMER_ON_SHORT for unknown codes, and a
            // stored minimum interval that defaults to 6000 ms.
            Configuration2.timerManagerMode = TimerMode.fromCode(savedTimerManagerMode,
                    TimerMode.TIMER_ON_SHORT);
            Configuration2.minimumAlarmManagerIntervalMs = prefs.getLong("minimumAlarmManagerIntervalMs",
                    6000L);
        }

        // The stored message is rewritten on every load to drop the guestmode=1& parameter.
        // Example: 'index.php?guestmode=1&u=x' becomes 'index.php?u=x', and a message without that
        // substring is unchanged.
        Configuration2.shareGuestUrlMessage = prefs.getString("shareGuestUrlMessage", "");
        Configuration2.shareGuestUrlMessage = shareGuestUrlMessage.replace(
                "index.php?guestmode=1&", "index.php?");
        Configuration2.displayTraffic = prefs.getBoolean("displayTraffic", false);
        Configuration2.displayOwnTrack = prefs.getBoolean("displayOwnTrack", true);
        Configuration2.displayFriendTracks = prefs.getBoolean("displayFriendTracks",
                true);
        Configuration2.displayAccuracyCircles = prefs.getBoolean("displayAccuracyCircles",
                true);
        Configuration2.gpsBackOffTimeSec = prefs.getInt("gpsBackOffTimeSec", 5 * 60);
        Configuration2.gpsShortBackOffTimeSec = prefs.getInt("gpsShortBackOffTimeSec", 10);
        Configuration2.gpsShortBackOffTimeCounterLimit = prefs.getInt(
                "gpsShortBackOffTimeCounterLimit", 3);
        Configuration2.gpsTimeoutSec = prefs.getInt("gpsTimeoutSec", 120);
        Configuration2.minGPSDistanceMeters = prefs.getInt("minGPSDistanceMeters", 0);
        // Falls back to the current field value, so on a repeat init an in-memory selection
        // survives when no key is stored.
        Configuration2.selectedMap = prefs.getInt("selectedMap", Configuration2.selectedMap);
        Configuration2.smsInvocationKeyword = prefs.getString("smsInvocationKeyword",
                "");
        Configuration2.autostart = prefs.getBoolean("autostart", false);
        Configuration2.messageRingtone = prefs.getString("messageRingtone", null);
        Configuration2.vibrateOnMessage = prefs.getBoolean("vibrateOnMessage", true);
        Configuration2.ringtoneOnViewerChange = prefs.getString("ringtoneOnViewerChange",
                null);
        Configuration2.vibrateOnViewerChange = prefs.getBoolean("vibrateOnViewerChange",
                false);
        Configuration2.changeIconOnViewers = prefs.getBoolean("changeIconOnViewers",
                true);
        // Forced on each load regardless of storage; there is no key for it.
        Configuration2.alwaysRecordTrack = true;
        Configuration2.maxBufferedTrackPoints = prefs.getInt("maxBufferedTrackPoints",
                100);
        Configuration2.includeGuestPwdInShareURL = prefs.getBoolean(
                "includeGuestPwdInShareURL", true);
        Configuration2.keepGpsOnThresholdSec = prefs.getInt("keepGpsOnThresholdSec",
                15);
        Configuration2.gpsExtraCommands = prefs.getBoolean("gpsextracommands", false);
        Configuration2.gpsOnServiceStart = prefs.getBoolean("enableGpsOnServiceStart", true);

        // Once setUnrecoverableError has stored true, it survives restarts; nothing in this class
        // assigns false to it again.
        Configuration2.unrecoverableError = prefs.getBoolean("unrecoverableError", false);

        // -1 means unset, and getTextSize then derives a value on demand.
        Configuration2.textSize = prefs.getFloat("textSize", -1f);
        Configuration2.fixGpsSpeedBug = prefs.getBoolean("fixGpsSpeedBug", false);
        Configuration2.fixSpeedBugMinGpsFixes = prefs.getInt("fixSpeedBugMinGpsFixes", 3);
        Configuration2.minGpsFixesBeforeValid = prefs.getInt("minGpsFixesBeforeValid", 1);
        Configuration2.maxInvalidGpsDataRetries = prefs.getInt("maxInvalidGpsDataRetries", 10);
        Configuration2.invalidGpsDataTimeoutThreshold = prefs.getInt("invalidGpsDataTimeoutThreshold", 12);
        Configuration2.invalidGpsDataTimeoutDurationMs = prefs.getInt("invalidGpsDataTimeoutDurationMs",
                10000);
        Configuration2.invalidGpsDataHandlingThreshold = prefs.getInt("invalidGpsDataHandlingThreshold", 1);
        Configuration2.serviceShouldRun = prefs.getBoolean("serviceShouldRun", false);
        Configuration2.autostartIfWasRunning = prefs.getBoolean("autostartIfWasRunning", false);
        Configuration2.accuracyGpsTimeout = prefs.getBoolean("accuracyGpsTimeout", false);

        Configuration2.gpsMoveAlternateBackOffTimeSec = prefs.getInt("gpsMoveAlternateBackOffTimeSec",
                2 * 60);

        // check if the device supports sensors, otherwise disable the
        // move monitor mode
        int timeoutCounterThreshold = prefs.getInt("gpsTimeoutCounterThresholdUseMoveMonitor", -1);
        // A threshold of zero or more needs a sensor as reported by MoveMonitor.hasSensor. Without
        // one it is forced to -1 (disabled) and saved, so later loads don't keep a threshold that
        // can't be used.
        if (timeoutCounterThreshold >= 0 && !MoveMonitor.hasSensor(appContext)) {
            timeoutCounterThreshold = -1;
            forceSaveConfig = true;
        }
        Configuration2.gpsTimeoutCounterThresholdUseMoveMonitor = timeoutCounterThreshold;

        // The move-monitor tuning values are read with the same defaults as their initializers and
        // are not validated here.
        Configuration2.moveAccelerationThreshold = prefs.getFloat("moveAccelerationThreshold",
                0.4F);
        Configuration2.moveMonitorIntervalSec = prefs.getLong("moveMonitorIntervalSec",
                20L);
        Configuration2.moveMonitorSampleDurationSec = prefs.getLong("moveMonitorSampleDurationSec",
                5L);
        Configuration2.sameLocationCounterMoveMonitorThreshold = prefs.getInt("sameLocationCounterMoveMonitorThreshold",
                -1);

        Configuration2.gpsOnViewers = prefs.getBoolean("gpsOnViewers", false);

        Configuration2.timeLastInterstitialDisplayed = prefs.getLong(
                "timeLastInterstitialDisplayed", 0);
        // A stored value below 1, which includes the absent-key default 0, is replaced with the
        // current wall-clock time and saved. Interstitial spacing then counts from the first
        // launch instead of from the epoch.
        if (Configuration2.timeLastInterstitialDisplayed < 1) {
            Configuration2.timeLastInterstitialDisplayed = System.currentTimeMillis();
            forceSaveConfig = true;
        }

        // Each interstitial timing falls back to its current field value. On a first load that is
        // the initializer, and 86400000 ms equals 24 hours for the three minimum distances.
        Configuration2.interstitialMinDistanceMs = prefs.getLong(
                "interstitialMinDistanceMs", Configuration2.interstitialMinDistanceMs);
        Configuration2.leaveAppInterstitialMinDistanceMs = prefs.getLong(
                "leaveAppInterstitialMinDistanceMs",
                Configuration2.leaveAppInterstitialMinDistanceMs);
        Configuration2.returnFromSubViewInterstitialMinDistanceMs = prefs.getLong(
                "returnFromSubViewInterstitialMinDistanceMs", Configuration2.
                returnFromSubViewInterstitialMinDistanceMs);
        Configuration2.interstitialStartOffsetMs = prefs.getLong(
                "interstitialStartOffsetMs", Configuration2.interstitialStartOffsetMs);
        Configuration2.leaveAppInterstitialStartOffsetMs = prefs.getLong(
                "leaveAppInterstitialStartOffsetMs",
                Configuration2.leaveAppInterstitialStartOffsetMs);

        Configuration2.adSmartBanner = prefs.getBoolean("adSmartBanner",
                Configuration2.adSmartBanner);

        // The stored flag is read first; the locale check below can only turn it off, never on.
        showCookieInfo = prefs.getBoolean("showCookieInfo", true);

        // check if country qualifies for cookie disclaimer according to EU law
        if (Configuration2.showCookieInfo) {
            // getISO3Country gives a three-letter code such as DEU, which is matched against the
            // list by exact string equality.
            String country = appContext.getResources().getConfiguration().locale.getISO3Country();
            // A capacity of 30 leaves room for the 28 codes added below.
            List countries = new ArrayList(30);
            countries.add("BEL"); // Belgium
            countries.add("BGR"); // Bulgaria
            countries.add("DNK"); // Denmark
            countries.add("DEU"); // Germany
            countries.add("EST"); // Estonia
            countries.add("FIN"); // Finland
            countries.add("FRA"); // France
            countries.add("GRC"); // Greece
            countries.add("GBR"); // Great Britain
            countries.add("IRL"); // Ireland
            countries.add("ITA"); // Italy
            countries.add("HRV"); // Croatia
            countries.add("LVA"); // Latvia
            countries.add("LTU"); // Lithuania
            countries.add("LUX"); // Luxembourg
            countries.add("MLT"); // Malta
            countries.add("NLD"); // Netherlands
            countries.add("AUT"); // Austria
            countries.add("POL"); // Poland
            countries.add("PRT"); // Portugal
            countries.add("ROU"); // Romania
            countries.add("SWE"); // Sweden
            countries.add("SVK"); // Slovakia
            countries.add("SVN"); // Slovenia
            countries.add("ESP"); // Spain
            countries.add("CZE"); // Czech Republic
            countries.add("HUN"); // Hungary
            countries.add("CYP"); // Cyprus

            // no disclaimer outside of these member countries
            if (countries.indexOf(country) < 0) {
                // This false lives only in memory until savePreferences or setShowCookieInfo
                // writes it. Each load starts again from the stored flag and re-applies the locale
                // check.
                Configuration2.showCookieInfo = false;
            }
        }

        Configuration2.askSupportSendUrl = prefs.getBoolean("askSupportSendUrl", true);
        Configuration2.askSupportSendUrlCounter = prefs.getInt("askSupportSendUrlCounter", 0);

        // An absent key passes null, which leaves videoInfos untouched.
        loadVideoInfos(prefs.getString("videoinfos", null));

        Configuration2.googleMapsSupported = prefs.getBoolean("googleMapsSupported", true);
        // An unknown or missing crash code yields null rather than a default reason.
        lastCrashReason = CrashReason.fromCode(
                prefs.getInt("lastCrashReason", -1), null);
        lastCrashTime = prefs.getLong("lastCrashTime", -1);

        // Goes through the setter, so the analytics opt-out flag is updated when the combined
        // active state changes. The fallback is the current in-memory value.
        setAllowGoogleAnalytics(prefs.getBoolean("allowGoogleAnalytics", allowGoogleAnalytics));
        // Assigned directly, so during load the opt-out flag is not recalculated for a change in
        // this field.
        googleAnalyticsEnabled = prefs.getBoolean("googleAnalyticsEnabled", googleAnalyticsEnabled);
        googleAnalyticsAnonymizeIP = prefs.getBoolean("googleAnalyticsAnonymizeIP", googleAnalyticsAnonymizeIP);
        googleAnalyticsSampleFrequency = prefs.getFloat("googleAnalyticsSampleFrequency", googleAnalyticsSampleFrequency);

        allowRemoteCommandSms = prefs.getBoolean("allowRemoteCommandSms", allowRemoteCommandSms);

        // One write covers all repairs flagged above. It requires gpsAccuracyLimit, unit and
        // timerManagerMode to be non-null, which the fallbacks above ensure.
        if (forceSaveConfig) {
            savePreferences();
        }
    }

    /**
     * Saves preferences to the disk.
     */
    public static void savePreferences() {
        // Writes every persisted field through one editor and one commit while holding lock, so
        // other setters that use the same lock can't commit in between. It dereferences prefs and
        // the enum fields, so it may only run after loadPreferences has filled them.
        synchronized (lock) {
            SharedPreferences.Editor edit = prefs.edit();
            // Key names here must match those read in loadPreferences exactly; a mismatch would
            // reset that value to its default on the next start.
            edit.putInt("gpsUpdateIntervalSec", Configuration2.gpsUpdateIntervalSec);
            edit.putInt("gpsUpdateIntervalSecOnViewers",
                    Configuration2.gpsUpdateIntervalSecOnViewers);
            edit.putInt("gpsUpdateIntervalSecOnCharging",
                    Configuration2.gpsUpdateIntervalSecOnCharging);
            // Credentials and signature data are written as currently held in memory, including
            // values from setCredentials that were not yet persisted.
            edit.putString("username", Configuration2.username);
            edit.putString("password", Configuration2.password);
            edit.putInt("newsId", Configuration2.newsId);
            edit.putString("adKeywords", Configuration2.adKeywords);
            edit.putInt("privilegesCode", Configuration2.privilegesCode);
            edit.putString("privilegesCodeSig", Configuration2.privilegesCodeSig);
            edit.putString("salt", Configuration2.salt);
            edit.putInt("gpsAccuracyLimitId", gpsAccuracyLimit.getValue());
            edit.putInt("unitId", unit.getValue());
            edit.putInt("timerManagerModeId", Configuration2.timerManagerMode.getCode());
            edit.putLong("minimumAlarmManagerIntervalMs", Configuration2.minimumAlarmManagerIntervalMs);
            edit.putString("logConfigurationCode", Configuration2.logConfigurationCode);
            edit.putString("shareGuestUrlMessage", Configuration2.shareGuestUrlMessage);
            edit.putBoolean("displayTraffic", Configuration2.displayTraffic);
            edit.putBoolean("displayOwnTrack", Configuration2.displayOwnTrack);
            edit.putBoolean("displayFriendTracks", Configuration2.displayFriendTracks);
            edit.putBoolean("displayAccuracyCircles", Configuration2.displayAccuracyCircles);
            edit.putInt("minGPSDistanceMeters", Configuration2.minGPSDistanceMeters);
            edit.putInt("gpsBackOffTimeSec", Configuration2.gpsBackOffTimeSec);
            edit.putInt("gpsShortBackOffTimeSec", Configuration2.gpsShortBackOffTimeSec);
            edit.putInt("gpsShortBackOffTimeCounterLimit",
                    Configuration2.gpsShortBackOffTimeCounterLimit);
            edit.putInt("gpsTimeoutSec", Configuration2.gpsTimeoutSec);
            edit.putInt("selectedMap", Configuration2.selectedMap);
            edit.putString("smsInvocationKeyword", Configuration2.smsInvocationKeyword);
            edit.putBoolean("autostart", Configuration2.autostart);
            edit.putBoolean("enableGpsOnServiceStart", Configuration2.gpsOnServiceStart);
            edit.putString("messageRingtone", Configuration2.messageRingtone);
            edit.putBoolean("vibrateOnMessage", Configuration2.vibrateOnMessage);
            edit.putString("ringtoneOnViewerChange", Configuration2.ringtoneOnViewerChange);
            edit.putBoolean("vibrateOnViewerChange", vibrateOnViewerChange);
            edit.putBoolean("changeIconOnViewers", Configuration2.changeIconOnViewers);
            edit.putInt("maxBufferedTrackPoints", Configuration2.maxBufferedTrackPoints);
            edit.putBoolean("includeGuestPwdInShareURL",
                    Configuration2.includeGuestPwdInShareURL);
            edit.putInt("adProvider", adProvider.getFlag());
            // The raw mask is stored, not the decoded set; loadPreferences rebuilds the set
            // through setAdWorkarounds.
            edit.putInt("adWorkaroundsCode", adWorkaroundsCodeValue);
            edit.putString("adOptionsCode", adOptionsCode);
            edit.putInt("wakeLockMode", wakeLockMode.getValue());
            edit.putInt("connectionControlMode", connectionControlMode.getValue());
            edit.putInt("keepGpsOnThresholdSec", Configuration2.keepGpsOnThresholdSec);
            edit.putBoolean("gpsextracommands", Configuration2.gpsExtraCommands);
            edit.putBoolean("sendNetworkLocation", Configuration2.sendNetworkLocation);
            edit.putBoolean("unrecoverableError", unrecoverableError);
            edit.putInt("networkLocationSendIntervalSec",
                    Configuration2.networkLocationSendIntervalSec);
            edit.putInt("batteryMonitorIntervalSec",
                    Configuration2.batteryMonitorIntervalSec);
            edit.putFloat("textSize", Configuration2.textSize);
            edit.putBoolean("fixGpsSpeedBug", Configuration2.fixGpsSpeedBug);
            edit.putInt("fixSpeedBugMinGpsFixes", Configuration2.fixSpeedBugMinGpsFixes);
            edit.putInt("minGpsFixesBeforeValid", Configuration2.minGpsFixesBeforeValid);
            edit.putInt("maxInvalidGpsDataRetries", Configuration2.maxInvalidGpsDataRetries);
            edit.putInt("invalidGpsDataTimeoutThreshold",
                    Configuration2.invalidGpsDataTimeoutThreshold);
            edit.putInt("invalidGpsDataTimeoutDurationMs",
                    Configuration2.invalidGpsDataTimeoutDurationMs);
            edit.putInt("invalidGpsDataHandlingThreshold",
                    Configuration2.invalidGpsDataHandlingThreshold);
            edit.putBoolean("serviceShouldRun", Configuration2.serviceShouldRun);
            edit.putBoolean("autostartIfWasRunning",
                    Configuration2.autostartIfWasRunning);
            edit.putBoolean("accuracyGpsTimeout", Configuration2.accuracyGpsTimeout);
            edit.putInt("gpsMoveAlternateBackOffTimeSec",
                    Configuration2.gpsMoveAlternateBackOffTimeSec);
            edit.putInt("gpsTimeoutCounterThresholdUseMoveMonitor",
                    gpsTimeoutCounterThresholdUseMoveMonitor);
            edit.putFloat("moveAccelerationThreshold",
                    Configuration2.moveAccelerationThreshold);
            edit.putLong("moveMonitorIntervalSec", Configuration2.moveMonitorIntervalSec);
            edit.putLong("moveMonitorSampleDurationSec",
                    moveMonitorSampleDurationSec);
            edit.putInt("sameLocationCounterMoveMonitorThreshold",
                    Configuration2.sameLocationCounterMoveMonitorThreshold);
            edit.putBoolean("gpsOnViewers", Configuration2.gpsOnViewers);
            edit.putLong("timeLastInterstitialDisplayed",
                    Configuration2.timeLastInterstitialDisplayed);
            edit.putLong("interstitialMinDistanceMs",
                    Configuration2.interstitialMinDistanceMs);
            edit.putLong("leaveAppInterstitialMinDistanceMs",
                    Configuration2.leaveAppInterstitialMinDistanceMs);
            edit.putLong("returnFromSubViewInterstitialMinDistanceMs",
                    Configuration2.returnFromSubViewInterstitialMinDistanceMs);
            edit.putLong("interstitialStartOffsetMs",
                    Configuration2.interstitialStartOffsetMs);
            edit.putLong("leaveAppInterstitialStartOffsetMs",
                    Configuration2.leaveAppInterstitialStartOffsetMs);
            edit.putBoolean("adSmartBanner", Configuration2.adSmartBanner);
            edit.putBoolean("showCookieInfo", Configuration2.showCookieInfo);
            edit.putBoolean("askSupportSendUrl", Configuration2.askSupportSendUrl);
            edit.putInt("askSupportSendUrlCounter", Configuration2.askSupportSendUrlCounter);
            // When no video cache was ever loaded, the videoinfos key is left as it is rather than
            // cleared. Map keys aren't stored, because loadVideoInfos rebuilds them from each
            // entry's telririaId.
            if (videoInfos != null) {
                JSONArray ar = new JSONArray();
                for (Object o : videoInfos.values()) {
                    ar.put(((MediaInfo) o).toJson());
                }
                edit.putString("videoinfos", ar.toString());
            }
            edit.putBoolean("googleMapsSupported", Configuration2.googleMapsSupported);
            edit.putBoolean("allowGoogleAnalytics", Configuration2.allowGoogleAnalytics);
            edit.putBoolean("googleAnalyticsEnabled", Configuration2.googleAnalyticsEnabled);
            edit.putBoolean("googleAnalyticsAnonymizeIP", Configuration2.googleAnalyticsAnonymizeIP);
            edit.putFloat("googleAnalyticsSampleFrequency", Configuration2.googleAnalyticsSampleFrequency);
            edit.putBoolean("allowRemoteCommandSms", Configuration2.allowRemoteCommandSms);

            // Elapsed realtime counts from boot, so this stamp can be compared with
            // lastRemoteChangeMs but not with wall-clock values such as lastCrashTime.
            lastSettingsChangeMs = SystemClock.elapsedRealtime();
            // commit writes synchronously, and its boolean result is ignored here.
            edit.commit();
        }
    }

    /**
     * Builds a JSON object of settings. With a null filter every listed key is exported. Otherwise
     * only the keys the filter object contains are exported, whatever values it holds for them.
     * Example: the filter {"unitId":0} yields only unitId. The signature, the salt and some
     * persisted flags such as serviceShouldRun and unrecoverableError are never exported. A
     * JSONException stops at the failing key and is logged, and the partly filled object is still
     * returned.
     */
    public static JSONObject toJson(JSONObject filter) {
        JSONObject jo = new JSONObject();
        try {
            // Every block follows this pattern. A new setting needs its own block, using the same
            // key string as savePreferences and fromJson.
            if ((filter == null) || filter.has("gpsUpdateIntervalSec")) {
                jo.put("gpsUpdateIntervalSec", Configuration2.gpsUpdateIntervalSec);
            }
            if ((filter == null) || filter.has("gpsUpdateIntervalSecOnViewers")) {
                jo.put("gpsUpdateIntervalSecOnViewers", Configuration2.gpsUpdateIntervalSecOnViewers);
            }
            if ((filter == null) || filter.has("gpsUpdateIntervalSecOnCharging")) {
                jo.put("gpsUpdateIntervalSecOnCharging", Configuration2.gpsUpdateIntervalSecOnCharging);
            }
            if ((filter == null) || filter.has("username")) {
                jo.put("username", Configuration2.username);
            }
            if ((filter == null) || filter.has("password")) {
                // The password is included whenever the filter is null or names it.
                jo.put("password", Configuration2.password);
            }
            if ((filter == null) || filter.has("newsId")) {
                jo.put("newsId", Configuration2.newsId);
            }
            if ((filter == null) || filter.has("adKeywords")) {
                jo.put("adKeywords", Configuration2.adKeywords);
            }
            if ((filter == null) || filter.has("privilegesCode")) {
                jo.put("privilegesCode", Configuration2.privilegesCode);
            }
            if ((filter == null) || filter.has("gpsAccuracyLimitId")) {
                // Enum settings are exported as integer codes, the same codes that fromJson and
                // loadPreferences decode.
                jo.put("gpsAccuracyLimitId", gpsAccuracyLimit.getValue());
            }
            if ((filter == null) || filter.has("unitId")) {
                jo.put("unitId", unit.getValue());
            }
            if ((filter == null) || filter.has("timerManagerModeId")) {
                jo.put("timerManagerModeId", Configuration2.timerManagerMode.getCode());
            }
            if ((filter == null) || filter.has("minimumAlarmManagerIntervalMs")) {
                jo.put("minimumAlarmManagerIntervalMs", Configuration2.minimumAlarmManagerIntervalMs);
            }
            if ((filter == null) || filter.has("logConfigurationCode")) {
                jo.put("logConfigurationCode", Configuration2.logConfigurationCode);
            }
            if ((filter == null) || filter.has("shareGuestUrlMessage")) {
                jo.put("shareGuestUrlMessage", Configuration2.shareGuestUrlMessage);
            }
            if ((filter == null) || filter.has("displayTraffic")) {
                jo.put("displayTraffic", Configuration2.displayTraffic);
            }
            if ((filter == null) || filter.has("displayOwnTrack")) {
                jo.put("displayOwnTrack", Configuration2.displayOwnTrack);
            }
            if ((filter == null) || filter.has("displayFriendTracks")) {
                jo.put("displayFriendTracks", Configuration2.displayFriendTracks);
            }
            if ((filter == null) || filter.has("displayAccuracyCircles")) {
                jo.put("displayAccuracyCircles", Configuration2.displayAccuracyCircles);
            }
            if ((filter == null) || filter.has("minGPSDistanceMeters")) {
                jo.put("minGPSDistanceMeters", Configuration2.minGPSDistanceMeters);
            }
            if ((filter == null) || filter.has("gpsBackOffTimeSec")) {
                jo.put("gpsBackOffTimeSec", Configuration2.gpsBackOffTimeSec);
            }
            if ((filter == null) || filter.has("gpsTimeoutSec")) {
                jo.put("gpsTimeoutSec", Configuration2.gpsTimeoutSec);
            }
            if ((filter == null) || filter.has("gpsShortBackOffTimeSec")) {
                jo.put("gpsShortBackOffTimeSec", Configuration2.gpsShortBackOffTimeSec);
            }
            if ((filter == null) || filter.has("gpsShortBackOffTimeCounterLimit")) {
                jo.put("gpsShortBackOffTimeCounterLimit", gpsShortBackOffTimeCounterLimit);
            }
            if ((filter == null) || filter.has("selectedMap")) {
                jo.put("selectedMap", Configuration2.selectedMap);
            }
            if ((filter == null) || filter.has("smsInvocationKeyword")) {
                jo.put("smsInvocationKeyword", Configuration2.smsInvocationKeyword);
            }
            if ((filter == null) || filter.has("autostart")) {
                jo.put("autostart", Configuration2.autostart);
            }
            if ((filter == null) || filter.has("enableGpsOnServiceStart")) {
                jo.put("enableGpsOnServiceStart", Configuration2.gpsOnServiceStart);
            }
            if ((filter == null) || filter.has("messageRingtone")) {
                jo.put("messageRingtone", Configuration2.messageRingtone);
            }
            if ((filter == null) || filter.has("vibrateOnMessage")) {
                jo.put("vibrateOnMessage", Configuration2.vibrateOnMessage);
            }
            if ((filter == null) || filter.has("ringtoneOnViewerChange")) {
                jo.put("ringtoneOnViewerChange", Configuration2.ringtoneOnViewerChange);
            }
            if ((filter == null) || filter.has("vibrateOnViewerChange")) {
                jo.put("vibrateOnViewerChange", Configuration2.vibrateOnViewerChange);
            }
            if ((filter == null) || filter.has("changeIconOnViewers")) {
                jo.put("changeIconOnViewers", Configuration2.changeIconOnViewers);
            }
            if ((filter == null) || filter.has("maxBufferedTrackPoints")) {
                jo.put("maxBufferedTrackPoints", Configuration2.maxBufferedTrackPoints);
            }
            if ((filter == null) || filter.has("includeGuestPwdInShareURL")) {
                jo.put("includeGuestPwdInShareURL", Configuration2.includeGuestPwdInShareURL);
            }
            if ((filter == null) || filter.has("keepGpsOnThresholdSec")) {
                jo.put("keepGpsOnThresholdSec", Configuration2.keepGpsOnThresholdSec);
            }
            if ((filter == null) || filter.has("gpsextracommands")) {
                jo.put("gpsextracommands", Configuration2.gpsExtraCommands);
            }
            if ((filter == null) || filter.has("sendNetworkLocation")) {
                jo.put("sendNetworkLocation", Configuration2.sendNetworkLocation);
            }
            if ((filter == null) || filter.has("networkLocationSendIntervalSec")) {
                jo.put("networkLocationSendIntervalSec", Configuration2.networkLocationSendIntervalSec);
            }
            if ((filter == null) || filter.has("batteryMonitorIntervalSec")) {
                jo.put("batteryMonitorIntervalSec", Configuration2.batteryMonitorIntervalSec);
            }
            if ((filter == null) || filter.has("textSize")) {
                // textSize is exported even while it is -1, meaning unset.
                jo.put("textSize", Configuration2.textSize);
            }
            if ((filter == null) || filter.has("maxInvalidGpsDataRetries")) {
                jo.put("maxInvalidGpsDataRetries", Configuration2.maxInvalidGpsDataRetries);
            }
            if ((filter == null) || filter.has("fixGpsSpeedBug")) {
                jo.put("fixGpsSpeedBug", Configuration2.fixGpsSpeedBug);
            }
            if ((filter == null) || filter.has("fixSpeedBugMinGpsFixes")) {
                jo.put("fixSpeedBugMinGpsFixes", Configuration2.fixSpeedBugMinGpsFixes);
            }
            if ((filter == null) || filter.has("minGpsFixesBeforeValid")) {
                jo.put("minGpsFixesBeforeValid", Configuration2.minGpsFixesBeforeValid);
            }
            if ((filter == null) || filter.has("invalidGpsDataTimeoutThreshold")) {
                jo.put("invalidGpsDataTimeoutThreshold", Configuration2.invalidGpsDataTimeoutThreshold);
            }
            if ((filter == null) || filter.has("invalidGpsDataTimeoutDurationMs")) {
                jo.put("invalidGpsDataTimeoutDurationMs", Configuration2.invalidGpsDataTimeoutDurationMs);
            }
            if ((filter == null) || filter.has("invalidGpsDataHandlingThreshold")) {
                jo.put("invalidGpsDataHandlingThreshold", Configuration2.invalidGpsDataHandlingThreshold);
            }
            if ((filter == null) || filter.has("autostartIfWasRunning")) {
                jo.put("autostartIfWasRunning", Configuration2.autostartIfWasRunning);
            }
            if ((filter == null) || filter.has("accuracyGpsTimeout")) {
                jo.put("accuracyGpsTimeout", Configuration2.accuracyGpsTimeout);
            }
            if ((filter == null) || filter.has("gpsMoveAlternateBackOffTimeSec")) {
                jo.put("gpsMoveAlternateBackOffTimeSec", Configuration2.gpsMoveAlternateBackOffTimeSec);
            }
            if ((filter == null) || filter.has("gpsTimeoutCounterThresholdUseMoveMonitor")) {
                jo.put("gpsTimeoutCounterThresholdUseMoveMonitor",
                        Configuration2.gpsTimeoutCounterThresholdUseMoveMonitor);
            }
            if ((filter == null) || filter.has("moveAccelerationThreshold")) {
                jo.put("moveAccelerationThreshold", Configuration2.moveAccelerationThreshold);
            }
            if ((filter == null) || filter.has("moveMonitorIntervalSec")) {
                jo.put("moveMonitorIntervalSec", Configuration2.moveMonitorIntervalSec);
            }
            if ((filter == null) || filter.has("moveMonitorSampleDurationSec")) {
                jo.put("moveMonitorSampleDurationSec", Configuration2.moveMonitorSampleDurationSec);
            }
            if ((filter == null) || filter.has("sameLocationCounterMoveMonitorThreshold")) {
                jo.put("sameLocationCounterMoveMonitorThreshold", Configuration2.sameLocationCounterMoveMonitorThreshold);
            }
            if ((filter == null) || filter.has("connectionControlMode")) {
                jo.put("connectionControlMode", Configuration2.connectionControlMode.getValue());
            }
            if ((filter == null) || filter.has("wakeLockMode")) {
                jo.put("wakeLockMode", Configuration2.wakeLockMode.getValue());
            }
            if ((filter == null) || filter.has("gpsOnViewers")) {
                jo.put("gpsOnViewers", Configuration2.gpsOnViewers);
            }
            if ((filter == null) || filter.has("timeLastInterstitialDisplayed")) {
                jo.put("timeLastInterstitialDisplayed", Configuration2.timeLastInterstitialDisplayed);
            }
            if ((filter == null) || filter.has("interstitialMinDistanceMs")) {
                jo.put("interstitialMinDistanceMs", Configuration2.interstitialMinDistanceMs);
            }
            if ((filter == null) || filter.has("leaveAppInterstitialMinDistanceMs")) {
                jo.put("leaveAppInterstitialMinDistanceMs",
                        Configuration2.leaveAppInterstitialMinDistanceMs);
            }
            if ((filter == null) || filter.has("returnFromSubViewInterstitialMinDistanceMs")) {
                jo.put("returnFromSubViewInterstitialMinDistanceMs",
                        Configuration2.returnFromSubViewInterstitialMinDistanceMs);
            }
            if ((filter == null) || filter.has("interstitialStartOffsetMs")) {
                jo.put("interstitialStartOffsetMs", Configuration2.interstitialStartOffsetMs);
            }
            if ((filter == null) || filter.has("leaveAppInterstitialStartOffsetMs")) {
                jo.put("leaveAppInterstitialStartOffsetMs", Configuration2.leaveAppInterstitialStartOffsetMs);
            }
            if ((filter == null) || filter.has("adSmartBanner")) {
                jo.put("adSmartBanner", Configuration2.adSmartBanner);
            }
            if ((filter == null) || filter.has("askSupportSendUrl")) {
                jo.put("askSupportSendUrl", Configuration2.askSupportSendUrl);
            }
            if ((filter == null) || filter.has("askSupportSendUrlCounter")) {
                jo.put("askSupportSendUrlCounter", Configuration2.askSupportSendUrlCounter);
            }
            if ((filter == null) || filter.has("googleMapsSupported")) {
                jo.put("googleMapsSupported", Configuration2.googleMapsSupported);
            }
            if ((filter == null) || filter.has("allowGoogleAnalytics")) {
                jo.put("allowGoogleAnalytics", Configuration2.allowGoogleAnalytics);
            }
            if ((filter == null) || filter.has("googleAnalyticsEnabled")) {
                jo.put("googleAnalyticsEnabled", Configuration2.googleAnalyticsEnabled);
            }
            if ((filter == null) || filter.has("googleAnalyticsAnonymizeIP")) {
                jo.put("googleAnalyticsAnonymizeIP", Configuration2.googleAnalyticsAnonymizeIP);
            }
            if ((filter == null) || filter.has("googleAnalyticsSampleFrequency")) {
                jo.put("googleAnalyticsSampleFrequency", Configuration2.googleAnalyticsSampleFrequency);
            }
            if ((filter == null) || filter.has("allowRemoteCommandSms")) {
                jo.put("allowRemoteCommandSms", Configuration2.allowRemoteCommandSms);
            }
        } catch (JSONException ex) {
            // Export is best effort: keys added before the failure stay in the returned object.
            AppLogger.logError("jsonexport", ex);
        }
        return jo;
    }

    /**
     * Applies settings from a JSON object key by key and counts only values that really differ. A
     * rejected interval sets errorMessage to invalid_parameter but does not stop the remaining
     * keys. A JSONException, such as a wrongly typed value, ends processing at that key, yet
     * changes made before it are still counted and saved. If anything changed, lastRemoteChangeMs
     * is stamped and all settings are saved once. json must not be null.
     */
    public static ConfigChangeResult fromJson(JSONObject json) {
        int numChanges = 0;
        String errorMessage = null;
        try {
            if (json.has("gpsUpdateIntervalSec")) {
                int newValue = json.getInt("gpsUpdateIntervalSec");
                // The JSON value is in seconds, while the checker expects milliseconds. Example: 3
                // becomes 3000, which fails without the FreeInterval privilege; 15 becomes 15000
                // and passes unless OnDemand mode demands at least 60000.
                String err = Configuration2.checkGpsUpdateInterval(newValue * 1000);
                if (err == null) {
                    if (Configuration2.gpsUpdateIntervalSec != newValue) {
                        Configuration2.gpsUpdateIntervalSec = newValue;
                        numChanges += 1;
                    }
                } else {
                    errorMessage = "invalid_parameter";
                }
            }
            if (json.has("gpsUpdateIntervalSecOnViewers")) {
                int newValue = json.getInt("gpsUpdateIntervalSecOnViewers");
                // For the viewer and charging intervals, negative values pass every check, so the
                // default -1 is accepted, while 0 is rejected.
                String err = Configuration2.checkViewersUpdateInterval(newValue * 1000);
                if (err == null) {
                    if (Configuration2.gpsUpdateIntervalSecOnViewers != newValue) {
                        Configuration2.gpsUpdateIntervalSecOnViewers = newValue;
                        numChanges += 1;
                    }
                } else {
                    errorMessage = "invalid_parameter";
                }
            }
            if (json.has("gpsUpdateIntervalSecOnCharging")) {
                int newValue = json.getInt("gpsUpdateIntervalSecOnCharging");
                String err = Configuration2.checkChargingUpdateInterval(newValue * 1000);
                if (err == null) {
                    if (Configuration2.gpsUpdateIntervalSecOnCharging != newValue) {
                        Configuration2.gpsUpdateIntervalSecOnCharging = newValue;
                        numChanges += 1;
                    }
                } else {
                    errorMessage = "invalid_parameter";
                }
            }
            if (json.has("username")) {
                // Usernames are lowercased on import, the same as in setCredentials.
                String newValue = json.getString("username").toLowerCase();
                if (!StringUtils.equalsNullSafe(Configuration2.username, newValue)) {
                    Configuration2.username = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("password")) {
                String newValue = json.getString("password");
                if (!StringUtils.equalsNullSafe(Configuration2.password, newValue)) {
                    Configuration2.password = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("newsId")) {
                int newValue = json.getInt("newsId");
                if (Configuration2.newsId != newValue) {
                    Configuration2.newsId = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("adKeywords")) {
                String newValue = json.getString("adKeywords");
                // Unlike setAdKeywords, no blank-to-null normalisation is applied here; the next
                // load applies it.
                if (!StringUtils.equalsNullSafe(Configuration2.adKeywords, newValue)) {
                    Configuration2.adKeywords = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("gpsAccuracyLimitId")) {
                // An unknown code decodes to null and is ignored, with no change counted and no
                // error message.
                AccuracyLevel newValue = AccuracyLevel.findByValue(json.getInt("gpsAccuracyLimitId"), null);
                if (newValue != null && Configuration2.gpsAccuracyLimit != newValue) {
                    Configuration2.gpsAccuracyLimit = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("unitId")) {
                DistanceUnit newValue = DistanceUnit.fromCode(json.getInt("unitId"),
                        null);
                if (newValue != null && Configuration2.unit != newValue) {
                    Configuration2.unit = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("timerManagerModeId")) {
                TimerMode newValue = TimerMode.fromCode(json.getInt("timerManagerModeId"),
                        null);
                if (newValue != null && Configuration2.timerManagerMode != newValue) {
                    Configuration2.timerManagerMode = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("minimumAlarmManagerIntervalMs")) {
                // Read as an int and widened into the long field.
                int newValue = json.getInt("minimumAlarmManagerIntervalMs");
                if (Configuration2.minimumAlarmManagerIntervalMs != newValue) {
                    Configuration2.minimumAlarmManagerIntervalMs = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("connectionControlMode")) {
                ConnectionControlMode newValue = ConnectionControlMode.fromValue(
                        json.getInt("connectionControlMode"), null);
                if (newValue != null && Configuration2.connectionControlMode != newValue) {
                    Configuration2.connectionControlMode = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("wakeLockMode")) {
                WakeMode newValue = WakeMode.fromCode(json.getInt("wakeLockMode"),
                        null);
                if (newValue != null && Configuration2.wakeLockMode != newValue) {
                    Configuration2.wakeLockMode = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("logConfigurationCode")) {
                String newValue = json.getString("logConfigurationCode");
                if (!StringUtils.equalsNullSafe(Configuration2.logConfigurationCode, newValue)) {
                    // Goes through setLogConfiguration, so DebugFlags is updated too.
                    setLogConfiguration(newValue);
                    numChanges += 1;
                }
            }
            if (json.has("shareGuestUrlMessage")) {
                String newValue = json.getString("shareGuestUrlMessage");
                if (!StringUtils.equalsNullSafe(Configuration2.shareGuestUrlMessage, newValue)) {
                    // The guestmode rewrite from loadPreferences is not applied here; it happens
                    // on the next load.
                    Configuration2.shareGuestUrlMessage = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("displayTraffic")) {
                boolean newValue = json.getBoolean("displayTraffic");
                if (Configuration2.displayTraffic != newValue) {
                    Configuration2.displayTraffic = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("displayOwnTrack")) {
                boolean newValue = json.getBoolean("displayOwnTrack");
                if (Configuration2.displayOwnTrack != newValue) {
                    Configuration2.displayOwnTrack = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("displayFriendTracks")) {
                boolean newValue = json.getBoolean("displayFriendTracks");
                if (Configuration2.displayFriendTracks != newValue) {
                    Configuration2.displayFriendTracks = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("displayAccuracyCircles")) {
                boolean newValue = json.getBoolean("displayAccuracyCircles");
                if (Configuration2.displayAccuracyCircles != newValue) {
                    Configuration2.displayAccuracyCircles = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("minGPSDistanceMeters")) {
                int newValue = json.getInt("minGPSDistanceMeters");
                if (Configuration2.minGPSDistanceMeters != newValue) {
                    Configuration2.minGPSDistanceMeters = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("gpsBackOffTimeSec")) {
                int newValue = json.getInt("gpsBackOffTimeSec");
                if (Configuration2.gpsBackOffTimeSec != newValue) {
                    Configuration2.gpsBackOffTimeSec = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("gpsTimeoutSec")) {
                int newValue = json.getInt("gpsTimeoutSec");
                if (Configuration2.gpsTimeoutSec != newValue) {
                    Configuration2.gpsTimeoutSec = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("gpsShortBackOffTimeSec")) {
                int newValue = json.getInt("gpsShortBackOffTimeSec");
                if (Configuration2.gpsShortBackOffTimeSec != newValue) {
                    Configuration2.gpsShortBackOffTimeSec = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("gpsShortBackOffTimeCounterLimit")) {
                int newValue = json.getInt("gpsShortBackOffTimeCounterLimit");
                if (Configuration2.gpsShortBackOffTimeCounterLimit != newValue) {
                    Configuration2.gpsShortBackOffTimeCounterLimit = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("selectedMap")) {
                int newValue = json.getInt("selectedMap");
                if (Configuration2.selectedMap != newValue) {
                    Configuration2.selectedMap = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("smsInvocationKeyword")) {
                String newValue = json.getString("smsInvocationKeyword");
                if (!StringUtils.equalsNullSafe(Configuration2.smsInvocationKeyword, newValue)) {
                    Configuration2.smsInvocationKeyword = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("autostart")) {
                boolean newValue = json.getBoolean("autostart");
                if (Configuration2.autostart != newValue) {
                    Configuration2.autostart = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("enableGpsOnServiceStart")) {
                boolean newValue = json.getBoolean("enableGpsOnServiceStart");
                if (Configuration2.gpsOnServiceStart != newValue) {
                    Configuration2.gpsOnServiceStart = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("messageRingtone")) {
                String newValue = json.getString("messageRingtone");
                if (!StringUtils.equalsNullSafe(Configuration2.messageRingtone, newValue)) {
                    Configuration2.messageRingtone = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("vibrateOnMessage")) {
                boolean newValue = json.getBoolean("vibrateOnMessage");
                if (Configuration2.vibrateOnMessage != newValue) {
                    Configuration2.vibrateOnMessage = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("ringtoneOnViewerChange")) {
                String newValue = json.getString("ringtoneOnViewerChange");
                if (!StringUtils.equalsNullSafe(Configuration2.ringtoneOnViewerChange, newValue)) {
                    Configuration2.ringtoneOnViewerChange = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("vibrateOnViewerChange")) {
                boolean newValue = json.getBoolean("vibrateOnViewerChange");
                if (Configuration2.vibrateOnViewerChange != newValue) {
                    Configuration2.vibrateOnViewerChange = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("changeIconOnViewers")) {
                boolean newValue = json.getBoolean("changeIconOnViewers");
                if (Configuration2.changeIconOnViewers != newValue) {
                    Configuration2.changeIconOnViewers = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("maxBufferedTrackPoints")) {
                int newValue = json.getInt("maxBufferedTrackPoints");
                if (Configuration2.maxBufferedTrackPoints != newValue) {
                    Configuration2.maxBufferedTrackPoints = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("includeGuestPwdInShareURL")) {
                boolean newValue = json.getBoolean("includeGuestPwdInShareURL");
                if (Configuration2.includeGuestPwdInShareURL != newValue) {
                    Configuration2.includeGuestPwdInShareURL = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("keepGpsOnThresholdSec")) {
                int newValue = json.getInt("keepGpsOnThresholdSec");
                if (Configuration2.keepGpsOnThresholdSec != newValue) {
                    Configuration2.keepGpsOnThresholdSec = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("gpsextracommands")) {
                boolean newValue = json.getBoolean("gpsextracommands");
                if (Configuration2.gpsExtraCommands != newValue) {
                    Configuration2.gpsExtraCommands = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("sendNetworkLocation")) {
                boolean newValue = json.getBoolean("sendNetworkLocation");
                if (Configuration2.sendNetworkLocation != newValue) {
                    Configuration2.sendNetworkLocation = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("networkLocationSendIntervalSec")) {
                int newValue = json.getInt("networkLocationSendIntervalSec");
                // This value is in seconds and checked directly. An invalid value is skipped
                // without setting errorMessage, unlike the GPS intervals.
                String err = Configuration2.checkNetworkLocationInterval(newValue);
                if (err == null) {
                    if (Configuration2.networkLocationSendIntervalSec != newValue) {
                        Configuration2.networkLocationSendIntervalSec = newValue;
                        numChanges += 1;
                    }
                }
            }
            if (json.has("batteryMonitorIntervalSec")) {
                int newValue = json.getInt("batteryMonitorIntervalSec");
                if (Configuration2.batteryMonitorIntervalSec != newValue) {
                    Configuration2.batteryMonitorIntervalSec = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("textSize")) {
                // Floats arrive as doubles and are narrowed before the exact comparison, so a
                // value that narrows to the current float counts as unchanged.
                float newValue = (float) json.getDouble("textSize");
                if (Configuration2.textSize != newValue) {
                    Configuration2.textSize = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("fixGpsSpeedBug")) {
                boolean newValue = json.getBoolean("fixGpsSpeedBug");
                if (Configuration2.fixGpsSpeedBug != newValue) {
                    Configuration2.fixGpsSpeedBug = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("fixSpeedBugMinGpsFixes")) {
                int newValue = json.getInt("fixSpeedBugMinGpsFixes");
                if (Configuration2.fixSpeedBugMinGpsFixes != newValue) {
                    Configuration2.fixSpeedBugMinGpsFixes = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("minGpsFixesBeforeValid")) {
                int newValue = json.getInt("minGpsFixesBeforeValid");
                if (Configuration2.minGpsFixesBeforeValid != newValue) {
                    Configuration2.minGpsFixesBeforeValid = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("maxInvalidGpsDataRetries")) {
                int newValue = json.getInt("maxInvalidGpsDataRetries");
                if (Configuration2.maxInvalidGpsDataRetries != newValue) {
                    Configuration2.maxInvalidGpsDataRetries = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("invalidGpsDataTimeoutThreshold")) {
                int newValue = json.getInt("invalidGpsDataTimeoutThreshold");
                if (Configuration2.invalidGpsDataTimeoutThreshold != newValue) {
                    Configuration2.invalidGpsDataTimeoutThreshold = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("invalidGpsDataTimeoutDurationMs")) {
                int newValue = json.getInt("invalidGpsDataTimeoutDurationMs");
                if (Configuration2.invalidGpsDataTimeoutDurationMs != newValue) {
                    Configuration2.invalidGpsDataTimeoutDurationMs = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("invalidGpsDataHandlingThreshold")) {
                int newValue = json.getInt("invalidGpsDataHandlingThreshold");
                if (Configuration2.invalidGpsDataHandlingThreshold != newValue) {
                    Configuration2.invalidGpsDataHandlingThreshold = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("autostartIfWasRunning")) {
                boolean newValue = json.getBoolean("autostartIfWasRunning");
                if (Configuration2.autostartIfWasRunning != newValue) {
                    Configuration2.autostartIfWasRunning = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("accuracyGpsTimeout")) {
                boolean newValue = json.getBoolean("accuracyGpsTimeout");
                if (Configuration2.accuracyGpsTimeout != newValue) {
                    Configuration2.accuracyGpsTimeout = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("gpsMoveAlternateBackOffTimeSec")) {
                int newValue = json.getInt("gpsMoveAlternateBackOffTimeSec");
                if (Configuration2.gpsMoveAlternateBackOffTimeSec != newValue) {
                    Configuration2.gpsMoveAlternateBackOffTimeSec = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("gpsTimeoutCounterThresholdUseMoveMonitor")) {
                int newValue = json.getInt("gpsTimeoutCounterThresholdUseMoveMonitor");
                if (Configuration2.gpsTimeoutCounterThresholdUseMoveMonitor != newValue) {
                    Configuration2.gpsTimeoutCounterThresholdUseMoveMonitor = newValue;
                    // Imported without the sensor check from loadPreferences; if no sensor is
                    // present, the next load sets it back to -1.
                    numChanges += 1;
                }
            }
            if (json.has("moveAccelerationThreshold")) {
                float newValue = (float) json.getDouble("moveAccelerationThreshold");
                if (Configuration2.moveAccelerationThreshold != newValue) {
                    Configuration2.moveAccelerationThreshold = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("moveMonitorIntervalSec")) {
                long newValue = json.getLong("moveMonitorIntervalSec");
                if (Configuration2.moveMonitorIntervalSec != newValue) {
                    Configuration2.moveMonitorIntervalSec = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("moveMonitorSampleDurationSec")) {
                long newValue = json.getLong("moveMonitorSampleDurationSec");
                if (Configuration2.moveMonitorSampleDurationSec != newValue) {
                    Configuration2.moveMonitorSampleDurationSec = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("sameLocationCounterMoveMonitorThreshold")) {
                int newValue = json.getInt("sameLocationCounterMoveMonitorThreshold");
                if (Configuration2.sameLocationCounterMoveMonitorThreshold != newValue) {
                    Configuration2.sameLocationCounterMoveMonitorThreshold = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("gpsOnViewers")) {
                boolean newValue = json.getBoolean("gpsOnViewers");
                if (Configuration2.gpsOnViewers != newValue) {
                    Configuration2.gpsOnViewers = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("timeLastInterstitialDisplayed")) {
                long newValue = json.getLong("timeLastInterstitialDisplayed");
                if (Configuration2.timeLastInterstitialDisplayed != newValue) {
                    // A value below 1 imported here is replaced with the current time on the next
                    // load.
                    Configuration2.timeLastInterstitialDisplayed = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("interstitialMinDistanceMs")) {
                long newValue = json.getLong("interstitialMinDistanceMs");
                if (Configuration2.interstitialMinDistanceMs != newValue) {
                    Configuration2.interstitialMinDistanceMs = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("leaveAppInterstitialMinDistanceMs")) {
                long newValue = json.getLong("leaveAppInterstitialMinDistanceMs");
                if (Configuration2.leaveAppInterstitialMinDistanceMs != newValue) {
                    Configuration2.leaveAppInterstitialMinDistanceMs = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("returnFromSubViewInterstitialMinDistanceMs")) {
                long newValue = json.getLong("returnFromSubViewInterstitialMinDistanceMs");
                if (Configuration2.returnFromSubViewInterstitialMinDistanceMs != newValue) {
                    Configuration2.returnFromSubViewInterstitialMinDistanceMs = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("interstitialStartOffsetMs")) {
                long newValue = json.getLong("interstitialStartOffsetMs");
                if (Configuration2.interstitialStartOffsetMs != newValue) {
                    Configuration2.interstitialStartOffsetMs = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("leaveAppInterstitialStartOffsetMs")) {
                long newValue = json.getLong("leaveAppInterstitialStartOffsetMs");
                if (Configuration2.leaveAppInterstitialStartOffsetMs != newValue) {
                    Configuration2.leaveAppInterstitialStartOffsetMs = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("adSmartBanner")) {
                boolean newValue = json.getBoolean("adSmartBanner");
                if (Configuration2.adSmartBanner != newValue) {
                    Configuration2.adSmartBanner = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("askSupportSendUrl")) {
                boolean newValue = json.getBoolean("askSupportSendUrl");
                if (Configuration2.askSupportSendUrl != newValue) {
                    Configuration2.askSupportSendUrl = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("askSupportSendUrlCounter")) {
                int newValue = json.getInt("askSupportSendUrlCounter");
                if (Configuration2.askSupportSendUrlCounter != newValue) {
                    Configuration2.askSupportSendUrlCounter = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("googleMapsSupported")) {
                boolean newValue = json.getBoolean("googleMapsSupported");
                if (Configuration2.googleMapsSupported != newValue) {
                    Configuration2.googleMapsSupported = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("allowGoogleAnalytics")) {
                boolean newValue = json.getBoolean("allowGoogleAnalytics");
                if (allowGoogleAnalytics != newValue) {
                    // Routed through the setter, so the analytics opt-out state follows the new
                    // allowed flag.
                    setAllowGoogleAnalytics(newValue);
                    numChanges += 1;
                }
            }
            if (json.has("googleAnalyticsEnabled")) {
                boolean newValue = json.getBoolean("googleAnalyticsEnabled");
                if (Configuration2.googleAnalyticsEnabled != newValue) {
                    Configuration2.googleAnalyticsEnabled = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("googleAnalyticsAnonymizeIP")) {
                boolean newValue = json.getBoolean("googleAnalyticsAnonymizeIP");
                if (Configuration2.googleAnalyticsAnonymizeIP != newValue) {
                    Configuration2.googleAnalyticsAnonymizeIP = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("googleAnalyticsSampleFrequency")) {
                float newValue = (float) json.getDouble("googleAnalyticsSampleFrequency");
                if (Configuration2.googleAnalyticsSampleFrequency != newValue) {
                    Configuration2.googleAnalyticsSampleFrequency = newValue;
                    numChanges += 1;
                }
            }
            if (json.has("allowRemoteCommandSms")) {
                boolean newValue = json.getBoolean("allowRemoteCommandSms");
                if (Configuration2.allowRemoteCommandSms != newValue) {
                    Configuration2.allowRemoteCommandSms = newValue;
                    numChanges += 1;
                }
            }

        } catch (JSONException ex) {
            // A failure ends the import at that key; changes counted before it are still saved
            // below.
            AppLogger.logError("jsonexport", ex);
        }

        // One timestamp and one save cover the whole import; with no differences nothing is
        // written.
        if (numChanges > 0) {
            Configuration2.lastRemoteChangeMs = SystemClock.elapsedRealtime();
            savePreferences();
        }

        ConfigChangeResult ret = new ConfigChangeResult();
        ret.changeCount = numChanges;
        ret.errorMessage = errorMessage;
        return ret;
    }

    /**
     * Checks if a certain privilege flag is set.
     *
     * @param flag The flag.
     * @return True if the flag is set, false otherwise.
     */
    public static boolean hasPrivilege(FeatureFlag flag) {
        // privileges is filled only by a verified setPrivileges call. Until then it is empty, so
        // every flag reads as absent.
        return Configuration2.privileges.contains(flag);
    }

    /**
     * Returns the ad provider to be used.
     *
     * @return The ad provider.
     */
    public static AdNetwork getAdProvider() {
        return adProvider;
    }

    /**
     * Returns the desired GPS update interval.
     *
     * @return The desired update interval in seconds.
     */
    public static int getGpsUpdateIntervalSec() {
        return gpsUpdateIntervalSec;
    }

    /**
     * Returns the desired update interval if there are viewers.
     *
     * @return The desired update interval in seconds.
     */
    public static int getGpsUpdateIntervalSecOnViewers() {
        return gpsUpdateIntervalSecOnViewers;
    }

    /**
     * Returns the desired update interval when charging.
     *
     * @return The desired update interval in seconds.
     */
    public static int getGpsUpdateIntervalSecOnCharging() {
        return gpsUpdateIntervalSecOnCharging;
    }

    /**
     * Verifies an ad provider and checks if the settings allow to set the
     * provided value.
     *
     * @param provider Ad provider to check.
     * @return Null, if the provider is valid, error message otherwise.
     */
    public static String checkAdProvider(AdNetwork provider) {
        // Returns the first rule that fails: a null provider, or None without the AdFree
        // privilege. Any other non-null provider passes.
        String msg = null;
        if (provider == null) {
            msg = "Please set a valid ad provider";
        } else if (provider == AdNetwork.None && !hasPrivilege(FeatureFlag.AdFree)) {
            msg = "You don't have the privilege for the ad-free version. Push the menu key to "
                    + "buy the privilege.";
        }
        return msg;
    }

    /**
     * Verifies the desired GPS update interval and checks if the settings allow
     * to set the provided value.
     *
     * @param interval Interval in milliseconds.
     * @return Null, if the interval is valid, error message otherwise.
     */
    public static String checkGpsUpdateInterval(int interval) {
        // Rules are tested in order, and the first match wins. Worked cases: -1000 gives the
        // invalid-number message; 3000 without FreeInterval gives the privilege message; 500 with
        // FreeInterval gives the 1-second minimum. 0 also hits the 1-second minimum, because only
        // positive values reach the privilege rule. 30000 fails only in OnDemand mode, and 60000
        // always passes.
        String msg = null;
        if (interval < 0) {
            msg = "Please enter a valid number";
        } else if ((interval > 0) && (interval < 5000) && (!hasPrivilege(FeatureFlag.FreeInterval))) {
            msg = "You don't have the privilege for intervals lower than 5 seconds.";
        } else if (interval < 1000) {
            msg = "The minimum allowed interval is 1 second";
        } else if ((connectionControlMode == ConnectionControlMode.OnDemand)
                && (interval > 0)
                && (interval < 60000)) {
            msg = "Please disable automatic data connection control if you would like to use an update interval below "
                    + "60 seconds.";
        }
        return msg;
    }

    /**
     * Verifies the desired update interval on viewers and checks if the settings allow
     * to set the provided value.
     *
     * @param interval Interval in milliseconds.
     * @return Null, if the interval is valid, error message otherwise.
     */
    public static String checkViewersUpdateInterval(int interval) {
        String msg = null;
        // Same rules as checkGpsUpdateInterval, except that negative values are not an error and
        // skip every check. Example: -1000 passes and 0 fails. 4000 needs FreeInterval, and 45000
        // fails in OnDemand mode.
        if ((interval > -1) && (interval < 5000) && (!hasPrivilege(FeatureFlag.FreeInterval))) {
            msg = "You don't have the privilege for intervals lower than 5 seconds.";
        } else if ((interval > -1) && (interval < 1000)) {
            msg = "The minimum allowed interval is 1 second";
        } else if ((connectionControlMode == ConnectionControlMode.OnDemand)
                && (interval > -1)
                && (interval < 60000)) {
            msg = "Please disable automatic data connection control if you would like to use an update interval below "
                    + "60 seconds.";
        }
        return msg;
    }

    /**
     * Verifies the desired update interval when charging and checks if the settings allow
     * to set the provided value.
     *
     * @param interval Interval in milliseconds.
     * @return Null, if the interval is valid, error message otherwise.
     */
    public static String checkChargingUpdateInterval(int interval) {
        String msg = null;
        // Identical rules to checkViewersUpdateInterval, applied to the charging interval.
        if ((interval > -1) && (interval < 5000) && (!hasPrivilege(FeatureFlag.FreeInterval))) {
            msg = "You don't have the privilege for intervals lower than 5 seconds.";
        } else if ((interval > -1) && (interval < 1000)) {
            msg = "The minimum allowed interval is 1 second";
        } else if ((connectionControlMode == ConnectionControlMode.OnDemand)
                && (interval > -1)
                && (interval < 60000)) {
            msg = "Please disable automatic data connection control if you would like to use an update interval below "
                    + "60 seconds.";
        }
        return msg;
    }

    /**
     * Checks if a certain connection control mode can be set.
     *
     * @param newMode Connection control mode to be set.
     * @return Error message, or null.
     */
    public static String checkConnectionControlMode(ConnectionControlMode newMode) {
        String msg = null;
        // Only switching to OnDemand is checked. The getters return seconds, so any positive
        // interval under 60 blocks it, while zero or negative ones are ignored. Example: a
        // 15-second GPS interval blocks OnDemand. GPS at 60, viewers and charging at -1 and
        // network at 120 allow it.
        if (newMode == ConnectionControlMode.OnDemand && (
                (getGpsUpdateIntervalSec() > 0 && getGpsUpdateIntervalSec() < 60)
                        || (getGpsUpdateIntervalSecOnViewers() > 0 && getGpsUpdateIntervalSecOnViewers() < 60)
                        || (getNetworkLocationSendInterval() > 0 && getNetworkLocationSendInterval() < 60)
                        || (getGpsUpdateIntervalSecOnCharging() > 0 && getGpsUpdateIntervalSecOnCharging() < 60))) {
            msg = "At least one of your configurable update intervals (Network/GPS) is smaller than 60 seconds. "
                    + "Automatic data connection control works only " + "with larger update intervals.";
        }
        return msg;
    }

    /**
     * Verifies the desired network location send update interval and checks if the settings allow
     * to set the provided value.
     *
     * @param interval Interval in seconds.
     * @return Null, if the interval is valid, error message otherwise.
     */
    public static String checkNetworkLocationInterval(int interval) {
        String msg = null;
        // The value is in seconds. Anything under 60 fails the first rule; in OnDemand mode the
        // second rule then replaces the message for values 1 to 59. Example: 30 in OnDemand mode
        // returns the data-connection message, 30 otherwise returns the 60-second message, and 60
        // passes.
        if (interval < 60) {
            msg = "The minimum allowed interval is 60 seconds";
        }
        if ((connectionControlMode == ConnectionControlMode.OnDemand)
                && (interval > 0)
                && (interval < 60)) {
            msg = "Please disable automatic data connection control if "
                    + "would like to use an update interval below 60 seconds.";
        }
        return msg;
    }

    /**
     * Sets the network location send update interval, if valid.
     *
     * @param interval Interval in seconds.
     * @return True if the interval is valid.
     */
    public static boolean setNetworkLocationSendInterval(int interval) {
        // The returned flag means the interval was valid, not that the value changed; passing the
        // current value again still returns true. Nothing is persisted here.
        boolean hasChanged = false;

        // check if possible
        if (checkNetworkLocationInterval(interval) == null) {
            hasChanged = true;
        }

        // update if necessary
        if (hasChanged && (networkLocationSendIntervalSec != interval)) {
            networkLocationSendIntervalSec = interval;
        }

        return hasChanged;
    }

    /**
     * Sets an ad provider, if the privileges allow it.
     *
     * @param provider Ad provider.
     * @return True, if successful, i.e. if it is possible to set the provider,
     * false, otherwise.
     */
    public static boolean setAdProvider(AdNetwork provider) {
        // adProvider changes only after checkAdProvider passes, so None can't be set without
        // AdFree. The result is true for any valid provider, and nothing is persisted.
        boolean hasChanged = false;

        // check if possible
        if (checkAdProvider(provider) == null) {
            hasChanged = true;
        }

        // update if necessary
        if (hasChanged && (adProvider != provider)) {
            adProvider = provider;
        }

        return hasChanged;
    }

    /**
     * Sets the desired GPS update interval, if the privileges allow it.
     *
     * @param interval Interval in seconds.
     * @return True if the interval is valid.
     */
    public static boolean setGpsUpdateIntervalSec(int interval) {
        // The argument is in seconds and is converted to milliseconds for the checker. The result
        // is true for valid input even when unchanged, and the value is not persisted.
        boolean hasChanged = false;

        // check if possible
        if (checkGpsUpdateInterval(interval * 1000) == null) {
            hasChanged = true;
        }

        // update if necessary
        if (hasChanged && (gpsUpdateIntervalSec != interval)) {
            gpsUpdateIntervalSec = interval;
        }

        return hasChanged;
    }

    /**
     * Sets the desired GPS update interval on viewers, if the privileges allow it.
     *
     * @param interval Interval in seconds.
     * @return True if the interval is valid.
     */
    public static boolean setGpsUpdateIntervalSecOnViewers(int interval) {
        // Same flow for the viewer interval; -1 is accepted because the checker lets negative
        // values through.
        boolean hasChanged = false;

        // check if possible
        if (checkViewersUpdateInterval(interval * 1000) == null) {
            hasChanged = true;
        }

        // update if necessary
        if (hasChanged && (gpsUpdateIntervalSecOnViewers != interval)) {
            gpsUpdateIntervalSecOnViewers = interval;
        }

        return hasChanged;
    }

    /**
     * Sets the desired GPS update interval when charging, if the privileges allow it.
     *
     * @param interval Interval in seconds.
     * @return True if the interval is valid.
     */
    public static boolean setGpsUpdateIntervalSecOnCharging(int interval) {
        // Same flow for the charging interval, with the same acceptance of negative values.
        boolean hasChanged = false;

        // check if possible
        if (checkChargingUpdateInterval(interval * 1000) == null) {
            hasChanged = true;
        }

        // update if necessary
        if (hasChanged && (gpsUpdateIntervalSecOnCharging != interval)) {
            gpsUpdateIntervalSecOnCharging = interval;
        }

        return hasChanged;
    }

    /**
     * Gets the user name.
     *
     * @return The user name.
     */
    public static String getUsername() {
        return Configuration2.username;
    }

    /**
     * Sets the credentials.
     *
     * @param username New user name.
     * @param password New password.
     */
    public static void setCredentials(String username, String password) {
        // Only the username is lowercased, and null stays null. The new values are in memory only
        // until savePreferences runs, but NetworkService.refreshCredentials is told at once.
        Configuration2.username = (username != null) ? username.toLowerCase() : username;
        Configuration2.password = password;
        NetworkService.refreshCredentials();
    }

    /**
     * Gets the password.
     *
     * @return The password.
     */
    public static String getPassword() {
        return Configuration2.password;
    }

    /**
     * Gets the news ID.
     *
     * @return The news ID
     */
    public static int getNewsId() {
        return Configuration2.newsId;
    }

    /**
     * Sets the news ID.
     *
     * @param value The ID.
     */
    public static void setNewsId(int value) {
        // Unlike setCredentials, this persists immediately. The field is assigned before the lock
        // is taken.
        Configuration2.newsId = value;
        synchronized (lock) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("newsId", value);
            lastSettingsChangeMs = SystemClock.elapsedRealtime();
            edit.commit();
        }
    }

    /**
     * Sets the ad keywords.
     *
     * @param value Keywords; blank values are stored as null.
     */
    public static void setAdKeywords(String value) {
        // Whitespace-only input becomes null. Example: '   ' is stored as null, while ' cars ' is
        // kept with its spaces.
        if ((value != null) && (value.trim().equals(""))) {
            value = null;
        }
        Configuration2.adKeywords = value;
        synchronized (lock) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("adKeywords", value);
            lastSettingsChangeMs = SystemClock.elapsedRealtime();
            edit.commit();
        }
    }

    /**
     * Returns true if both strings are equal or null.
     *
     * @param a String 1.
     * @param b String 2.
     * @return True, if both strings are equal or null.
     */
    private static boolean equalsNullSafe(String a, String b) {
        // Trace: (null, null) gives true. (null, 'a') fails the first test. ('a', 'a') passes both
        // tests, and ('a', 'b') fails the equals call.
        return ((a == null) == (b == null)) && ((a == null) || a.equals(b));
    }

    /**
     * Sets the privileges together with the credentials if the signature is valid.
     *
     * @param newSalt           The salt used for the signature.
     * @param newUsername       The new user name.
     * @param newPassword       The new password.
     * @param newPrivilegesCode The new privileges code
     * @param newSig            The signature of the new privileges code.
     */
    public static void setPrivileges(String newSalt, String newUsername, String newPassword,
                                     int newPrivilegesCode, String newSig) {
        // Nothing happens unless the code or the username differs from the held values. The input
        // string is hashed with NetworkService.md5 and compared exactly with newSig. Only on a
        // match are all five values adopted, the flags decoded and the values persisted; a
        // mismatch leaves every field as it was.
        if ((Configuration2.privilegesCode != newPrivilegesCode)
                || !equalsNullSafe(Configuration2.username, newUsername)) {
            // The input is the prefix, the new username, the salt, the code as decimal text and
            // the suffix, in that order. Example: username user1, salt s and code 7 put user1s7
            // between prefix and suffix.
            String sig_input = "SIGNATURE_PREFIX_PLACEHOLDER" + newUsername + newSalt + newPrivilegesCode
                    + "SIGNATURE_SUFFIX_PLACEHOLDER";
            try {
                String sig = NetworkService.md5(sig_input);
                if (sig.equals(newSig)) {
                    // Worked out before the fields are overwritten. A change of username alone is
                    // saved but does not trigger reloadPrivileges.
                    boolean hasChanged = (Configuration2.privilegesCode != newPrivilegesCode);
                    Configuration2.username = newUsername;
                    Configuration2.password = newPassword;
                    Configuration2.privilegesCode = newPrivilegesCode;
                    Configuration2.privilegesCodeSig = newSig;
                    Configuration2.salt = newSalt;
                    Configuration2.privileges = FeatureFlag.featuresFromFlags(newPrivilegesCode);

                    synchronized (lock) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("username", newUsername);
                        edit.putString("password", newPassword);
                        edit.putInt("privilegesCode", newPrivilegesCode);
                        edit.putString("privilegesCodeSig", newSig);
                        edit.putString("salt", newSalt);
                        lastSettingsChangeMs = SystemClock.elapsedRealtime();
                        edit.commit();
                    }

                    if (hasChanged) {
                        reloadPrivileges();
                    }
                }
            } catch (Exception ex) {
                // Any failure while hashing, persisting or reloading is logged and swallowed. If
                // it happens after the assignments above, the fields keep their new values.
                AppLogger.logError("Exception Configuration.setPriviliges:", ex);
            }
        }
    }

    /**
     * Reloads the privilege status.
     */
    private static void reloadPrivileges() {
        // Called only after a verified change of the privileges code; it passes true to
        // MainActivity.initInAppPurchase.
        MainActivity.initInAppPurchase(true);
    }

    /**
     * Sets a new guest URL sharing message text and stores it in the user
     * settings.
     *
     * @param message New message.
     */
    public static void setShareGuestUrlMessage(String message) {
        // Persists immediately and stamps lastSettingsChangeMs, without taking lock.
        shareGuestUrlMessage = message;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("shareGuestUrlMessage", shareGuestUrlMessage);
        lastSettingsChangeMs = SystemClock.elapsedRealtime();
        edit.commit();
    }

    /**
     * Saves the display options to the user settings.
     */
    public static void saveDisplayOptions() {
        // Reads the four current display fields, so callers must assign them before the call. All
        // four are written in one commit, without taking lock.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("displayTraffic", displayTraffic);
        edit.putBoolean("displayOwnTrack", Configuration2.displayOwnTrack);
        edit.putBoolean("displayFriendTracks", Configuration2.displayFriendTracks);
        edit.putBoolean("displayAccuracyCircles", displayAccuracyCircles);
        lastSettingsChangeMs = SystemClock.elapsedRealtime();
        edit.commit();
    }

    /**
     * Saves the selected map to the user settings.
     *
     * @param map Selected Map.
     */
    public static void setSelectedMap(int map) {
        // Assigns and persists in one step, without taking lock.
        selectedMap = map;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("selectedMap", map);
        lastSettingsChangeMs = SystemClock.elapsedRealtime();
        edit.commit();
    }

    /**
     * Loads the autostart preferences from the disk.
     *
     * @param appContext The context.
     * @return Whether autostart is enabled.
     */
    public static boolean loadAutostart(Context appContext) {
        // Uses its own SharedPreferences lookup from the passed context, so it works before init
        // has set prefs and appContext. Only the three autostart-related fields are loaded, and
        // the autostart flag is returned.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        Configuration2.autostart = prefs.getBoolean("autostart", false);
        Configuration2.serviceShouldRun = prefs.getBoolean("serviceShouldRun", false);
        Configuration2.autostartIfWasRunning = prefs.getBoolean("autostartIfWasRunning", false);
        return Configuration2.autostart;
    }

    /**
     * Sets the maximum number of buffered track points.
     *
     * @param max Maximum number of buffered points.
     */
    public static void setMaxBufferedTrackPoints(int max) {
        // Writes only on change, so repeating the current value stores nothing and leaves
        // lastSettingsChangeMs alone.
        if (Configuration2.maxBufferedTrackPoints != max) {
            Configuration2.maxBufferedTrackPoints = max;
            synchronized (lock) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("maxBufferedTrackPoints", max);
                lastSettingsChangeMs = SystemClock.elapsedRealtime();
                edit.commit();
            }
        } // else no changes, don't store
    }

    /**
     * Whether to include the guest password in the shared URL.
     *
     * @param include True = include pwd.
     */
    public static void setIncludeGuestPwdInShareUrl(boolean include) {
        // Same write-on-change pattern as setMaxBufferedTrackPoints.
        if (Configuration2.includeGuestPwdInShareURL != include) {
            Configuration2.includeGuestPwdInShareURL = include;
            synchronized (lock) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("includeGuestPwdInShareURL", include);
                lastSettingsChangeMs = SystemClock.elapsedRealtime();
                edit.commit();
            }
        } // else no changes, don't store
    }

    /**
     * Records an unrecoverable error.
     */
    public static void setUnrecoverableError() {
        // Sets the flag and persists it inside lock. loadPreferences reads it back on every start.
        synchronized (Configuration2.lock) {
            Configuration2.unrecoverableError = true;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("unrecoverableError", unrecoverableError);
            lastSettingsChangeMs = SystemClock.elapsedRealtime();
            edit.commit();
        }
    }

    /**
     * Returns the network location send interval.
     *
     * @return The interval in seconds.
     */
    public static int getNetworkLocationSendInterval() {
        return Configuration2.networkLocationSendIntervalSec;
    }

    /**
     * Returns the text size in sp; if not set, it is derived from the
     * default text size of an edit field.
     *
     * @return The text size.
     */
    public static float getTextSize(Activity activity) {
        // A negative value means unset. In that case the pixel size of a fresh EditText is divided
        // by the display density. Example: 48 px at density 3.0 gives 16. The result is cached in
        // memory, but it is not stored until setTextSize or savePreferences runs.
        if (Configuration2.textSize < 0) {
            EditText editText = new EditText(activity);
            float pixelValue = editText.getTextSize();
            Configuration2.textSize = pixelValue
                    / activity.getResources().getDisplayMetrics().density;
        }
        return Configuration2.textSize;
    }

    /**
     * Sets and stores the text size if it has changed.
     */
    public static void setTextSize(float textSize) {
        // Uses exact float comparison; a changed value is persisted immediately.
        if (Configuration2.textSize != textSize) {
            Configuration2.textSize = textSize;
            synchronized (lock) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putFloat("textSize", textSize);
                lastSettingsChangeMs = SystemClock.elapsedRealtime();
                edit.commit();
            }
        } // else no changes, don't store
    }

    /**
     * Saves the contact groups in the Shared Prefs.
     *
     * @param contactGroups The contact groups.
     */
    public static void saveContactGroups(List contactGroups) {
        // Contact groups live in the separate ContactGroupPrefs file, not in prefs. A null list
        // writes nothing. If any group fails to serialise, the exception is swallowed and the
        // stored value stays unchanged.
        SharedPreferences contactPrefs = appContext.getSharedPreferences("ContactGroupPrefs", Context.MODE_PRIVATE);
        try {
            if (contactGroups != null) {
                JSONArray groupArray = new JSONArray();
                Iterator iter = contactGroups.iterator();
                while (iter.hasNext()) {
                    groupArray.put(((ContactGroup) iter.next()).toJson());
                }

                synchronized (lock) {
                    SharedPreferences.Editor contactEdit = contactPrefs.edit();
                    contactEdit.putString("contactgroups", groupArray.toString());
                    lastSettingsChangeMs = SystemClock.elapsedRealtime();
                    contactEdit.commit();
                }
            }
        } catch (JSONException ex) {
        }
    }

    /**
     * Loads a list of contact groups from shared prefs.
     *
     * @return The list of contact groups.
     */
    public static List loadContactGroups() {
        // Never returns null. A missing or unparsable stored string gives an empty list, and a
        // single entry that fails to parse is skipped while the rest are kept.
        SharedPreferences contactPrefs = appContext.getSharedPreferences(
                "ContactGroupPrefs", Context.MODE_PRIVATE);
        String jsonContactGroups;
        // This read under lock pairs with the locked write in saveContactGroups.
        synchronized (lock) {
            jsonContactGroups = contactPrefs.getString("contactgroups", null);
        }

        JSONArray tempJsonArray = null;

        if (jsonContactGroups != null) {
            try {
                tempJsonArray = new JSONArray(jsonContactGroups);
            } catch (JSONException ex) {
            }
        }

        List contactGroups = new ArrayList();
        if (tempJsonArray != null) {
            for (int i = 0; i < tempJsonArray.length(); i++) {
                try {
                    contactGroups.add(ContactGroup.fromJson(tempJsonArray.getString(i)));
                } catch (JSONException ex) {
                }
            }
        }

        return contactGroups;
    }

    /**
     * Saves the shareUrlMessages to shared preferences.
     *
     * @param shareUrlMessages The messages.
     */
    public static void saveShareUrlMessages(List shareUrlMessages) {
        // Stored in the main prefs under shareUrlMessages, with the same null and failure rules as
        // saveContactGroups.
        try {
            if (shareUrlMessages != null) {
                JSONArray array = new JSONArray();
                Iterator iter = shareUrlMessages.iterator();
                while (iter.hasNext()) {
                    array.put(((SavedMessage) iter.next()).toJson());
                }

                synchronized (lock) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("shareUrlMessages", array.toString());
                    lastSettingsChangeMs = SystemClock.elapsedRealtime();
                    edit.commit();
                }

            }
        } catch (JSONException ex) {
        }
    }

    /**
     * Loads the share URL messages from shared preferences.
     *
     * @return List of share URL messages.
     */
    public static List loadShareUrlMessages() {
        // Same parsing rules as loadContactGroups: it never returns null, a corrupt string gives
        // an empty list, and bad entries are skipped.
        String value;
        synchronized (lock) {
            value = prefs.getString("shareUrlMessages", null);
        }
        JSONArray array = null;

        if (value != null) {
            try {
                array = new JSONArray(value);
            } catch (JSONException ex) {
            }
        }

        List savedMessages = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    savedMessages.add(SavedMessage.fromJson(array.getString(i)));
                } catch (JSONException ex) {
                }
            }
        }

        return savedMessages;
    }

    /**
     * Checks values of update intervals.
     *
     * @param sharedPrefs Configuration shared Prefs.
     */
    private static void checkIntervals(SharedPreferences sharedPrefs) {
        // Each interval goes through its setter, and a fixed fallback replaces a stored value the
        // setter rejects. Example: a stored GPS interval of 15 while the in-memory mode is
        // OnDemand fails the 60-second rule, so 60 is used. These fallbacks are not written back
        // here.
        int tmpGpsUpdateIntervalSec = sharedPrefs.getInt("gpsUpdateIntervalSec", 15);
        if (!setGpsUpdateIntervalSec(tmpGpsUpdateIntervalSec)) {
            Configuration2.gpsUpdateIntervalSec = 60;
        }

        // The viewer and charging intervals fall back to -1, which their checkers always accept.
        tmpGpsUpdateIntervalSec = sharedPrefs.getInt("gpsUpdateIntervalSecOnViewers", -1);
        if (!setGpsUpdateIntervalSecOnViewers(tmpGpsUpdateIntervalSec)) {
            Configuration2.gpsUpdateIntervalSecOnViewers = -1;
        }

        tmpGpsUpdateIntervalSec = sharedPrefs.getInt("gpsUpdateIntervalSecOnCharging", -1);
        if (!setGpsUpdateIntervalSecOnCharging(tmpGpsUpdateIntervalSec)) {
            Configuration2.gpsUpdateIntervalSecOnCharging = -1;
        }

        // The network interval falls back to 120 seconds when the stored value is below 60.
        int tmpNetworkIntervalSec = sharedPrefs.getInt("networkLocationSendIntervalSec",
                2 * 60);
        if (!setNetworkLocationSendInterval(tmpNetworkIntervalSec)) {
            Configuration2.networkLocationSendIntervalSec = 2 * 60;
        }

        Configuration2.sendNetworkLocation = sharedPrefs.getBoolean("sendNetworkLocation",
                true);
    }

    /**
     * Stores whether the service should be running.
     *
     * @param serviceShouldRun True if the service should be running.
     */
    public static void setServiceShouldRun(boolean serviceShouldRun) {
        // Write-on-change pattern; loadAutostart reads this key back together with the autostart
        // flags.
        if (Configuration2.serviceShouldRun != serviceShouldRun) {
            Configuration2.serviceShouldRun = serviceShouldRun;
            synchronized (lock) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("serviceShouldRun", serviceShouldRun);
                lastSettingsChangeMs = SystemClock.elapsedRealtime();
                edit.commit();
            }
        } // else no changes, don't store
    }

    /**
     * Sets whether the EU cookie law disclaimer should be shown.
     *
     * @param value True to show, false otherwise.
     */
    public static void setShowCookieInfo(boolean value) {
        // Write-on-change pattern. A stored true can still be overridden by the locale check on
        // the next load.
        if (Configuration2.showCookieInfo != value) {
            Configuration2.showCookieInfo = value;
            synchronized (lock) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("showCookieInfo", value);
                lastSettingsChangeMs = SystemClock.elapsedRealtime();
                edit.commit();
            }
        } // else no changes, don't store
    }

    /**
     * Sets and stores the askSupportSendUrl flag.
     */
    public static void setAskSupportSendUrl(boolean value) {
        // Write-on-change pattern, as in the setters above.
        if (Configuration2.askSupportSendUrl != value) {
            Configuration2.askSupportSendUrl = value;
            synchronized (lock) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("askSupportSendUrl", value);
                lastSettingsChangeMs = SystemClock.elapsedRealtime();
                edit.commit();
            }
        } // else no changes, don't store
    }

    /**
     * Increments and stores the askSupportSendUrl counter.
     */
    public static void incrementAskSupportCounter() {
        // The increment happens outside lock, and only the write is guarded.
        Configuration2.askSupportSendUrlCounter++;
        synchronized (lock) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("askSupportSendUrlCounter", Configuration2.askSupportSendUrlCounter);
            lastSettingsChangeMs = SystemClock.elapsedRealtime();
            edit.commit();
        }
    }

    /**
     * Cached video meta data.
     */
    public static Map videoInfos = null;

    /**
     * Returns the cached video info for a video ID.
     *
     * @param id The video ID.
     * @return The video info, or null.
     */
    public static MediaInfo getVideoInfo(String id) {
        // Returns null both when no cache is loaded and when the ID is missing from it.
        return videoInfos != null ? (MediaInfo) videoInfos.get(id) : null;
    }

    /**
     * Loads cached video infos.
     *
     * @param videoInfoJson JSON string representing an array of video infos, or
     *                      null.
     */
    public static void loadVideoInfos(String videoInfoJson) {
        // The new map replaces videoInfos only after every entry has parsed; any exception
        // discards the partial map and keeps the previous cache. When entries share a telririaId,
        // the last one wins. A null argument does nothing.
        if (videoInfoJson != null) {
            try {
                Map map = new HashMap();
                JSONArray json = new JSONArray(videoInfoJson);
                for (int i = 0; i < json.length(); i++) {
                    MediaInfo mi = MediaInfo.fromJson(json.getString(i));
                    map.put(mi.telririaId, mi);
                }
                videoInfos = map;
            } catch (Exception ex) {
                // discard cache
            }
        }
    }

    /**
     * Gets the list of private regions.
     *
     * @return List of private regions.
     */
    public static List<GeoBounds> getPrivateRegions() {
        // Returns the held list itself, which is null after setPrivateRegions(null).
        return privateRegions;
    }

    /**
     * Sets the list of private regions.
     *
     * @param items The items.
     */
    public static void setPrivateRegions(List<GeoBounds> items) {
        // Keeps the caller's list reference. hasPrivateRegions reflects the list's size at this
        // call only, so later changes to the same list don't update it.
        privateRegions = items;
        hasPrivateRegions = items != null && items.size() > 0;
    }

    /**
     * Updates the crash reason in cache and persistent storage; null removes it.
     *
     * @param reason The crash reason.
     * @return true if the change was stored successfully.
     */
    public static boolean setLastCrashReason(CrashReason reason) {
        // The in-memory reason is updated before the write. Null removes only the reason key and
        // keeps lastCrashTime, while a non-null reason also records the current wall-clock time.
        // The result is commit's return value, so false means the write failed even though memory
        // already holds the new reason.
        lastCrashReason = reason;
        synchronized (lock) {
            SharedPreferences.Editor edit = Configuration2.prefs.edit();
            if (reason == null) {
                edit.remove("lastCrashReason");
            } else {
                edit.putInt("lastCrashReason", reason.getCode());
                lastCrashTime = System.currentTimeMillis();
                edit.putLong("lastCrashTime", lastCrashTime);
            }
            return edit.commit();
        }
    }

    /**
     * Keeps the raw mask, which savePreferences stores, in step with the decoded set. Assigning
     * either field directly would let them drift apart.
     */
    public static void setAdWorkarounds(int adWorkaroundsCode) {
        adWorkaroundsCodeValue = adWorkaroundsCode;
        adWorkarounds = ActivityFlags.flagsFromMask(adWorkaroundsCode);
    }

    /**
     * Stores the code for saving and export, and applies it to DebugFlags at once.
     */
    public static void setLogConfiguration(String logConfigurationValue) {
        Configuration2.logConfigurationCode = logConfigurationValue;
        DebugFlags.setConfiguration(logConfigurationValue);
    }

    /**
     * Stores the code and applies it through AdSettings in one step.
     */
    public static void setAdOptions(String adOptionsCode) {
        Configuration2.adOptionsCode = adOptionsCode;
        AdSettings.applySettings(adOptionsCode);
    }

    /**
     * Analytics is active only when it is both enabled and allowed, and the opt-out flag and
     * tracker are touched only when that combined state flips. Example: with allowed false,
     * enabling changes nothing else; with allowed true, enabling clears the opt-out and fetches
     * the app tracker. Nothing is persisted here.
     */
    public static void setGoogleAnalyticsEnabled(boolean googleAnalyticsEnabled) {
        boolean gaWasActive = isGoogleAnalyticsActive();
        Configuration2.googleAnalyticsEnabled = googleAnalyticsEnabled;
        boolean gaIsActive = isGoogleAnalyticsActive();
        if (gaWasActive != gaIsActive) {
            // Set OptOut flag if analytics is not to be used.
            GoogleAnalytics.getInstance(Configuration2.appContext).setAppOptOut(!gaIsActive);
            AnalyticsHolder.getTracker(TrackerType.APP_TRACKER);
        }
    }

    /**
     * Same transition logic as setGoogleAnalyticsEnabled, but without fetching the tracker. It
     * uses appContext, so init must have stored it.
     */
    public static void setAllowGoogleAnalytics(boolean allowGoogleAnalytics) {
        boolean gaWasActive = isGoogleAnalyticsActive();
        Configuration2.allowGoogleAnalytics = allowGoogleAnalytics;
        boolean gaIsActive = isGoogleAnalyticsActive();
        if (gaWasActive != gaIsActive) {
            // Set OptOut flag if analytics is not to be used.
            GoogleAnalytics.getInstance(Configuration2.appContext).setAppOptOut(!gaIsActive);
        }
    }

    /**
     * True only when both the enabled flag and the allowed flag are true.
     */
    public static boolean isGoogleAnalyticsActive() {
        return Configuration2.googleAnalyticsEnabled && Configuration2.allowGoogleAnalytics;
    }
}
