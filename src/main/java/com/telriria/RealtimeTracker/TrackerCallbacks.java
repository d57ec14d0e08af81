package com.telriria.RealtimeTracker;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import java.util.LinkedList;

/**
 * Hooks between tracking logic and its host screen. The location, cached location and history calls
 * each carry the update time, passed on unchanged.
 */
public interface TrackerCallbacks {
    void onLocationUpdate(Location location, long updateTime);

    void showFriendContextMenu(View v, TrackedUser user);

    void showMessage(String message);

    void updateTrackHistory(LinkedList history, long updateTime);

    void handleIntent(Intent intent);

    void onCachedLocation(Location location, long updateTime);

    void showViewerCount(String statusText);

    void onBubbleOpenedFirstTime();

    void onBubbleOpened();

    void onBubbleChanged();

    void onBubbleClosed();

    void checkNewMessages();

    void restoreState();

    void refreshControls();

    void redrawMap();

    void onServiceStarted();

    void onServiceStopped();

    void showTransparentPanel();

    void removeAds();

    void redrawGpsStatus();

    void restartGpsStatusUpdates();

    Context getContext();

    /**
     * Lets background work post UI changes to the host's UI thread.
     */
    void runOnUiThread(Runnable r);

    boolean zoomIn();

    /**
     * Told on the UI thread when StatusController stops sending status updates to this host.
     */
    void onStatusViewDetached();
}
