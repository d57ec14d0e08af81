package com.telriria.RealtimeTracker;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import java.util.LinkedList;

/**
 * Hooks between tracking logic and its host screen. The location, recording and history calls each
 * carry a long code argument, passed on unchanged.
 */
public interface TrackerCallbacks {
    void onLocationUpdate(Location location, long code);

    void showView(View v, TrackedUser user);

    void showMessage(String message);

    void updateTrackHistory(LinkedList history, long code);

    void handleIntent(Intent intent);

    void recordLocation(Location location, long code);

    void showStatusText(String statusText);

    void reset();

    void startTracking();

    void stopTracking();

    void updateDisplay();

    void saveState();

    void restoreState();

    void enableGps();

    void disableGps();

    void showProgress();

    void hideProgress();

    void clearTrack();

    void acquireWakeLock();

    void releaseWakeLock();

    void finishActivity();

    Context getContext();

    /**
     * Lets background work post UI changes to the host's UI thread.
     */
    void runOnUiThread(Runnable r);

    boolean isRunning();

    /**
     * Told on the UI thread when StatusController stops sending status updates to this host.
     */
    void onStatusViewDetached();
}
