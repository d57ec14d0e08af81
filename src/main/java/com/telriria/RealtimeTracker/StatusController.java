package com.telriria.RealtimeTracker;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.LinkedList;

/**
 * Static hub that keeps the latest fix, transmission times and viewer count, and forwards them to
 * one attached tracker view. Timestamps passed in are compared against
 * SystemClock.elapsedRealtime, so callers must use that clock. Methods copy statusView into a
 * local before checking it, so a concurrent detach cannot null it between the check and the call.
 */
public class StatusController {

    /**
     * The tracker view whose GPS status is displayed.
     */
    private static TrackerCallbacks statusView = null;

    /**
     * The most recent location.
     */
    public static Location lastLocation;

    /**
     * Consecutive fixes with poor accuracy, as counted by GpsController.
     */
    static int poorAccuracyCount = 0;

    /**
     * Time point up to which the current fix is assumed to be current.
     */
    private static long fixExpiry = -1;

    /**
     * Time point until which no GPS fix is expected, or -1 if none.
     */
    public static long noFixUntil = -1;

    /**
     * The last cached location.
     */
    private static Location cachedLocation;

    /**
     * True if the current location is high-precision.
     */
    private static boolean highPrecision;

    /**
     * Time point when {@link #cachedLocation} was received.
     */
    private static long cachedLocationTime = -1;

    /**
     * Viewer count from onViewerCountChanged. Values above zero mean viewers are present, and -1 is
     * set when the service stops.
     */
    public static int viewerCount;

    /**
     * Set to 70 seconds after a timestamped viewer update, or -1 when the update had no positive
     * timestamp.
     */
    public static long viewerCountDeadline;

    /**
     * Whether a GPS search is currently running.
     */
    public static volatile boolean gpsActive = false;

    /**
     * True if GPS is paused and waiting for device motion.
     */
    public static boolean paused = false;

    /**
     * True while a status view is attached.
     */
    private static boolean statusVisible = false;

    /**
     * Timestamp of the most recent location.
     */
    private static long lastTimestamp = -1;

    /**
     * Expiry time of the displayed fix, or -1 if none is displayed.
     */
    public static long displayedFixExpiry = -1;

    /**
     * The size of the track to be synchronized.
     */
    public static long syncSize = 0;

    /**
     * Set together with hintToggleTime, 15 seconds ahead, when a search starts or the poor-fix count
     * reaches 6. resetTracking clears both.
     */
    static boolean showHint = false;

    static long hintToggleTime = 0;

    /**
     * Recently received locations.
     */
    private static LinkedList recentLocations = new LinkedList();

    /**
     * Informs the status controller about whether the GPS provider is active.
     */
    public static void setGpsState(boolean value) {
        // The status text is refreshed only when the state actually changes.
        if (GpsStatusView.getGpsState() != value) {
            GpsStatusView.setGpsState(value);
            updateStatusText(SystemClock.elapsedRealtime());
        }
    }

    /*
     * Informs the controller about a new GPS status.
     */
    public static void onGpsStatusChanged(GpsStatus status) {
        // A non-null status is forwarded only while no search runs. A null status always goes
        // through, which clears the display even during a search.
        if (!gpsActive || status == null) {
            GpsStatusView.setGpsStatus(status);
            TrackerCallbacks cb = statusView;
            if (cb != null)
                cb.redrawGpsStatus();
        }
    }

    public static void setServiceEnabled(boolean enable) {
        NetworkService.setSuspended(!enable);
    }

    /**
     * Work happens only on the transitions from no view to a view and from a view to none. Passing
     * a view while another is attached changes only statusVisible, and the first view stays
     * attached.
     */
    public static void setStatusView(TrackerCallbacks view, long timestamp) {
        try {
            TrackerCallbacks previousView = statusView;
            GpsController controller = null;

            TrackingService svc = TrackingService.instance;
            if (svc != null)
                controller = svc.controller;

            if (view == null) {
                statusVisible = false;
                if (previousView != null) {
                    // The text is updated before statusView is cleared so that the final status
                    // still reaches the departing view. Listeners are then reconfigured for the
                    // no-view case.
                    onGpsStatusChanged(null);
                    previousView.runOnUiThread(new StatusViewDetachedRunnable(
                            previousView));
                    updateStatusText(timestamp);
                    statusView = null;

                    if (controller != null) {
                        controller.setGpsStatusRequested(false, false);
                        controller.updateRequestInterval(false);
                    }
                }
            } else {
                statusVisible = true;
                if (previousView == null) {
                    // If the GPS controller runs but no search is active, the new view first
                    // restores its state on its UI thread.
                    if (!gpsActive && GpsController.isActive) {
                        view.runOnUiThread(new ActivityRefreshRunnable(view));
                    }

                    // statusView must be assigned before updateStatusText, otherwise the text has
                    // no target. The cached location is replayed so that the new view shows it at
                    // once.
                    statusView = view;
                    updateStatusText(timestamp);

                    // forward the view to the last location received
                    if (cachedLocation != null)
                        view.onCachedLocation(cachedLocation, cachedLocationTime);

                    if (controller != null) {
                        controller.setGpsStatusRequested(true, false);
                        controller.updateRequestInterval(false);
                        controller.sendRecentLocationsMessage();
                    }
                }
            }
            // The hint and viewer count are posted only on a fresh attach.
            if (view != null && previousView == null) {
                notifyStatusChanged();
                updateCountdown(timestamp);
            }
        } catch (Exception e) {
            AppLogger.logError("Ex in setGPSStatusView", e);
        }
    }

    /**
     * Maps a bearing to eight 45-degree sectors centred on the compass points. Negative input is
     * shifted by 360 once, so -30 becomes 330, which maps to NW. Any result of 337.5 or more, or
     * below 22.5, maps to N.
     */
    public static String compassDirection(float bearing) {
        if (bearing < 0)
            bearing = 360 + bearing;

        String head = "";
        if (bearing >= 337.5 || bearing < 22.5)
            head = "N";
        else if (bearing >= 292.5)
            head = "NW";
        else if (bearing >= 247.5)
            head = "W";
        else if (bearing >= 202.5)
            head = "SW";
        else if (bearing >= 157.5)
            head = "S";
        else if (bearing >= 112.5)
            head = "SE";
        else if (bearing >= 67.5)
            head = "E";
        else if (bearing >= 22.5)
            head = "NE";
        return head;
    }

    /**
     * Sends the chain of recently received locations to the current tracker
     * view for visualization.
     */
    public static void sendRecentLocations() {
        // A copy is sent so the view never sees later changes to the history. Nothing is sent when
        // there is no view or the history is empty.
        TrackerCallbacks cb = statusView;
        if (cb != null && recentLocations.size() > 0)
            cb.updateTrackHistory(new LinkedList(recentLocations),
                    lastTimestamp);
    }

    /**
     * Called when a new location is received.
     *
     * @param location        The new location.
     * @param isHighPrecision If true, the location is high-precision.
     * @param poorAccuracyCount Consecutive fixes with poor accuracy so far.
     * @param timestamp       Timestamp of when the location was received.
     */
    public static void onLocationUpdate(Location location,
                                           boolean isHighPrecision, int poorAccuracyCount,
                                           long timestamp) {

        // A fix counts as current for 15 seconds after its timestamp. A null location expires it
        // at once and leaves the history untouched.
        if (location != null) {
            fixExpiry = timestamp + 15000;
            lastTimestamp = timestamp;

            // diff between last location in list and this location
            long deltaInsert = -1;
            // diff between second-last location in list and this location
            long deltaLast = -1;

            if (recentLocations.size() > 0)
                deltaInsert = location.getTime()
                        - ((Location) recentLocations.getLast()).getTime();

            if (recentLocations.size() > 1)
                deltaLast = location.getTime()
                        - ((Location) recentLocations.get(recentLocations
                        .size() - 2)).getTime();

            // If the new fix closely follows both the last and the second-to-last entries, the
            // last entry is replaced rather than kept. For example, with entries at 0 s and 3 s
            // and a new fix at 6 s, all within both limits, the 3 s entry is dropped. A fix that
            // is not newer than both entries is always appended.
            if (deltaInsert > 0
                    && deltaLast > 0
                    && deltaInsert < Configuration2.replaceLastMaxGapMs
                    && deltaLast < Configuration2.replaceLastMaxSpanMs) {
                recentLocations.removeLast();
            }

            recentLocations.add(location);

            // drop the oldest location once the list is too long
            if (recentLocations.size() > Configuration2.maxHistoryPoints)
                recentLocations.removeFirst();

        } else
            fixExpiry = -1;

        // The old count is compared before it is overwritten. Only a change to 0 or 6 notifies
        // the view, and 6 also shows the hint for 15 seconds.
        boolean changed = StatusController.poorAccuracyCount != poorAccuracyCount;
        StatusController.poorAccuracyCount = poorAccuracyCount;
        highPrecision = isHighPrecision;
        lastLocation = location;
        updateStatusText(timestamp);

        TrackerCallbacks cb = statusView;
        if (cb != null && location != null)
            cb.onLocationUpdate(location, timestamp);

        if (changed && (poorAccuracyCount == 0 || poorAccuracyCount == 6)) {
            if (poorAccuracyCount == 6) {
                hintToggleTime = timestamp + 15000;
                showHint = true;
            }
            notifyStatusChanged();
        }
    }

    /**
     * Even a null location is stored, which clears the cache. Only a non-null location is
     * forwarded.
     */
    public static void onCachedLocation(Location location,
                                        long timestamp, long expiresAt) {
        cachedLocation = location;
        cachedLocationTime = timestamp;

        // notify current view about new location
        TrackerCallbacks cb = statusView;
        if (cb != null && location != null)
            cb.onCachedLocation(location, cachedLocationTime);
    }

    /*
     * Triggered when the GPS status panel must be refreshed.
     */
    public static void updateStatusText(long timestamp) {
        TrackerCallbacks cb = statusView;
        if (cb != null) {
            StringBuilder sb = new StringBuilder();
            int otherColorPos = -1;
            long expiry = -1;

            // Priority order is retry countdown, then pause, then a current fix, else waiting. The
            // countdown rounds up: 4200 ms left gives 4 + 1 = 5 seconds.
            if (noFixUntil > 0 && timestamp < noFixUntil) {
                sb.append("No GPS fix. Next try in "
                        + ((Math.max(noFixUntil - timestamp, 0) / 1000) + 1)
                        + " seconds.");
            } else if (paused) {
                sb.append("Pausing GPS until phone shaked.");
            } else if (lastLocation != null && fixExpiry >= timestamp) {
                expiry = fixExpiry;

                if (lastLocation.hasSpeed()) {
                    String strSpeed;
                    // Speed arrives in m/s. For example, 10 m/s shows as 36 km/h or 22 mph.
                    if (Configuration2.unit == DistanceUnit.Metric)
                        strSpeed = (int) Math
                                .round(lastLocation.getSpeed() * 3.6) + " km/h";
                    else
                        strSpeed = (int) Math.round(lastLocation.getSpeed()
                                * 2.2369)
                                + " mph";

                    sb.append("Speed: " + strSpeed);
                }
                // The direction is shown only while moving, since a bearing at zero speed says
                // nothing.
                if (lastLocation.hasBearing() && lastLocation.getSpeed() > 0) {
                    sb.append(" (" + compassDirection(lastLocation.getBearing())
                            + ")");
                }
                if (lastLocation.hasAccuracy()
                        && lastLocation.getAccuracy() > 0) {
                    AccuracyLevel level = AccuracyLevel
                            .findForAccuracy(lastLocation.getAccuracy());
                    if (level != null) {
                        if (sb.length() > 0)
                            sb.append(", ");
                        sb.append("Acc: ");
                        // otherColorPos marks where the accuracy label starts so that a
                        // low-precision label can be drawn in another colour. A value of -1 means
                        // no colouring.
                        if (!highPrecision)
                            otherColorPos = sb.length();
                        sb.append(level.getLabel().toLowerCase());
                    }
                }
            } else {
                sb.append("Waiting for next GPS fix.");
            }

            // displayedFixExpiry holds an expiry only while a current fix is displayed.
            if (expiry > 0)
                displayedFixExpiry = expiry;
            else
                displayedFixExpiry = -1;

            GpsStatusView.setStatusText(sb.toString(), otherColorPos);
            cb.redrawGpsStatus();
        }
    }

    public static void refreshStatus() {
        updateStatusText(SystemClock.elapsedRealtime());
    }

    /*
     * Posts a message to the current view's message loop to trigger refresh
     * when the status view is visible.
     */
    public static void notifyStatusChanged() {
        TrackerCallbacks cb = statusView;
        if (cb != null)
            cb.runOnUiThread(new HintUpdateTask(cb));
    }

    /*
     * Generates the text that shows the last location transmission.
     */
    static String getLastTransmissionText() {
        String msg;
        // While a sync is pending, only the newer transmission is shown. Otherwise both times are
        // shown, with "-" for a provider that never sent.
        if (lastGpsLocation == null && lastNetworkLocation == null)
            msg = "Location not yet sent";
        else if (syncSize > 0) {
            // Network is shown when GPS never sent or the network send is more recent.
            if (lastGpsTime == null
                    || (lastNetworkTime != null && lastNetworkTime
                    .after(lastGpsTime))) {
                msg = "Last transmission (Network): "
                        + DateFormat.format("kk:mm:ss",
                        lastNetworkTime);
            } else {
                msg = "Last transmission (GPS): "
                        + DateFormat.format("kk:mm:ss",
                        lastGpsTime);
            }
        } else {
            msg = "Last transmission (Netw./GPS): "
                    + (lastNetworkLocation != null ? DateFormat.format(
                    "kk:mm:ss", lastNetworkTime)
                    : "-")
                    + "/"
                    + (lastGpsLocation != null ? DateFormat.format(
                    "kk:mm:ss", lastGpsTime)
                    : "-");
        }
        if (syncSize > 0)
            msg += ", sync size: " + syncSize;
        return msg;
    }

    private static Date lastGpsTime;
    private static Location lastGpsLocation;
    private static Date lastNetworkTime;
    private static Location lastNetworkLocation;

    /**
     * Any provider other than GPS counts as network. The loc argument must be non-null and have a
     * provider. Wall-clock time is recorded here, not elapsedRealtime.
     */
    public static void recordTransmission(Location loc) {
        if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            lastGpsTime = new Date();
            lastGpsLocation = loc;
        } else {
            lastNetworkTime = new Date();
            lastNetworkLocation = loc;
        }
        notifyStatusChanged();
    }

    public static void refreshTrackingState(boolean justStarted) {
        TrackingService svc = TrackingService.instance;
        GpsController controller = null;
        if (svc != null)
            controller = svc.controller;

        if (controller != null) {
            controller.updateRequestInterval(false);
        }
    }

    /**
     * Handles an update for the tracker viewers count
     *
     * @param value     The new viewer count.
     * @param timestamp Timestamp when the message was received
     */
    public static void onViewerCountChanged(final int value, long timestamp) {
        // majorChange is true only when crossing between no viewers and some viewers. For example,
        // 0 to 1 and 1 to -1 are major changes, while 2 to 3 and 0 to -1 are not.
        boolean changed = value != viewerCount;
        boolean majorChange = (viewerCount > 0) != (value > 0);
        viewerCount = value;

        // A non-positive timestamp clears the deadline instead of setting one in the past.
        if (timestamp > 0)
            viewerCountDeadline = timestamp + 70000;
        else
            viewerCountDeadline = -1;

        updateCountdown(timestamp);

        if (majorChange) {
            // we either need to start tracing or stop it

            TrackingService svc = TrackingService.instance;
            GpsController controller = null;
            if (svc != null)
                controller = svc.controller;

            if (controller != null)
                controller.updateRequestInterval(false);

            if (Configuration2.gpsOnViewers)
                syncTrackingService();
        }

        // The notification count follows every change, including -1 when the service stops.
        if (changed) {
            ForegroundNotifier.setViewerCount(value);
        }
    }

    /**
     * Starts or stops the GPS controller depending on the viewer count.
     */
    public static void syncTrackingService() {
        // Has an effect only with gpsOnViewers set. It starts the controller when viewers are
        // present and stops it when none are.
        if (Configuration2.gpsOnViewers) {
            TrackingService svc = TrackingService.instance;
            if (svc != null) {
                if (viewerCount > 0) {
                    if (!GpsController.isActive) {
                        svc.startController();
                    }
                } else if (GpsController.isActive) {
                    svc.stopController();
                }
            }
        }
    }

    /**
     * Posts a viewer display update with the given timestamp to the current
     * view.
     */
    public static void updateCountdown(long timestamp) {
        TrackerCallbacks cb = statusView;
        if (cb != null)
            cb.runOnUiThread(new ViewersUpdateTask(cb, timestamp));
    }

    /**
     * Starts a new GPS search.
     */
    public static void startGpsSearch(long timestamp, int retryInterval,
                                      boolean standby) {
        // Clearing the fix makes the status show the countdown or the waiting text until a new fix
        // arrives. retryInterval is added to the timestamp, so it must be in the same
        // milliseconds.
        lastLocation = null;
        highPrecision = false;
        if (retryInterval > 0)
            noFixUntil = timestamp + retryInterval;
        else
            noFixUntil = -1;
        paused = standby;
        gpsActive = true;

        showHint = true;
        hintToggleTime = timestamp + 15000;

        NetworkService.refreshSchedule();

        // gpsActive is already true here, yet the null status still clears the display because
        // null bypasses the gpsActive check.
        onGpsStatusChanged(null);

        TrackerCallbacks cb = statusView;
        if (cb != null)
            cb.runOnUiThread(new RestartTrackingTask(cb));
    }

    public static boolean isStatusVisible() {
        return statusVisible;
    }

    /**
     * Stops a running GPS search and resets the pause state.
     */
    public static void stopGpsSearch(boolean killLocationManager) {
        // Does nothing when no search runs. When killLocationManager is true, the display refresh
        // is skipped.
        if (gpsActive) {

            // end timeout
            noFixUntil = -1;

            gpsActive = false;
            paused = false;

            NetworkService.refreshSchedule();

            updateStatusText(SystemClock.elapsedRealtime());
            notifyStatusChanged();
            if (!killLocationManager) {
                TrackerCallbacks cb = statusView;
                if (cb != null)
                    cb.runOnUiThread(new RefreshDisplayTask(cb));
            }
        }
    }

    /**
     * Triggers an immediate refresh of a displayed GPS status and the hint
     * field. May be called from any thread.
     */
    public static void refresh() {
        notifyStatusChanged();
    }

    /**
     * Called when the tracking service has been started.
     */
    public static void onServiceStarted() {
        try {
            TrackerCallbacks cb = statusView;
            if (cb != null) {
                cb.onServiceStarted();
            }
        } catch (Exception e) {
            AppLogger.logError("StatusController.onTrackingServiceStarted", e);
        }
    }

    /**
     * Called when the tracking service is about to be stopped.
     */
    public static void onServiceStopping() {
        try {
            // Reporting -1 viewers with no timestamp clears the deadline. If viewers were present,
            // this also refreshes the providers.
            onViewerCountChanged(-1, -1);
            TrackerCallbacks cb = statusView;
            if (cb != null) {
                cb.onServiceStopped();
            }
        } catch (Exception e) {
            AppLogger.logError("onTrackingServiceStopping", e);
        }
    }

    public static void resetTracking() {
        showHint = false;
        hintToggleTime = 0;

        TrackingService svc = TrackingService.instance;
        GpsController controller = null;
        if (svc != null)
            controller = svc.controller;

        // With a view attached, listeners are configured on its UI thread. Without one, they are
        // configured directly and cb != null is always false.
        if (controller != null) {
            TrackerCallbacks cb = statusView;
            if (cb != null)
                cb.runOnUiThread(new GpsListenerSetupTask(controller, cb));
            else
                controller.setGpsStatusRequested(cb != null, false);
        }

        // update status view
        TrackerCallbacks cb = statusView;
        if (cb != null)
            cb.runOnUiThread(new RefreshStatusTask(cb));
    }

    /**
     * Posts a track refresh to the current view.
     */
    public static void refreshDisplay() {
        TrackerCallbacks cb = statusView;
        if (cb != null)
            cb.runOnUiThread(new RefreshTrackTask(cb));
    }

    /**
     * Called when chat messages are received. Forwards the message to the
     * notifier and refreshes the current view or the chat view.
     */
    public static void onChatMessage(UserMessage msg, int unreadCount) {

        ForegroundNotifier.notifyMessage(msg, unreadCount);
        TrackerCallbacks cb = statusView;
        // The notifier is always told. An attached view saves its state; otherwise, an open
        // ChatActivity refreshes on its own UI thread.
        if (cb != null)
            cb.checkNewMessages();
        else {
            ChatActivity chatActivity = ChatActivity.current;
            if (chatActivity != null)
                chatActivity.runOnUiThread(new ChatRefreshRunnable());
        }
    }

    /**
     * Updates the size of the last send request.
     */
    public static void setSyncSize(long size) {
        syncSize = size;
        notifyStatusChanged();
    }

    /**
     * Returns the most recent GPS fix (if one is active and not expired) or
     * null otherwise.
     *
     * @param timeout The amount of time after fix expiry until the method shall deem a fix
     *                outdated.
     */
    public static Location getFreshLocation(int timeout) {
        if (lastLocation != null) {
            long msec = SystemClock.elapsedRealtime();
            // timeout extends the 15-second window, so a timeout of 5000 accepts a fix up to 20
            // seconds after its timestamp.
            if (fixExpiry + timeout > msec)
                return lastLocation;
        }
        return null;
    }

    /**
     * Returns the most recent cached fix if it is not outdated, or null otherwise.
     */
    public static Location getFreshCachedLocation(int delay) {
        if (cachedLocation != null) {
            long msec = SystemClock.elapsedRealtime();
            // A cached fix stays fresh for dataRefreshIntervalMs plus delay after it was stored.
            if (cachedLocationTime + Configuration2.dataRefreshIntervalMs
                    + delay > msec)
                return cachedLocation;
        }
        return null;
    }

    public static void restartGpsStatusUpdates() {
        if (statusView != null) {
            try {
                // Restarts the attached view's GPS status updates. Failures are only logged.
                statusView.restartGpsStatusUpdates();
            } catch (Exception e) {
                AppLogger.logError("Exception StatusController.refreshMapScreen", e);
            }
        }
    }
}
