/*
 * Implements com.mopub.a.z by returning TrackingService's fuzzed location on each call of a().
 * Nothing is stored here, so every call reads the value anew.
 */
package com.telriria.RealtimeTracker.ads;

import android.location.Location;

import com.telriria.RealtimeTracker.TrackingService;

/**
 * Returns TrackingService's fuzzed location, the same one Admob requests use.
 */
final class FuzzedLocationProvider implements com.mopub.a.z {

    @Override
    public Location a() {
        return TrackingService.getFuzzedLocation();
    }
}
