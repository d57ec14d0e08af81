/*
 * Tracker kinds accepted by AnalyticsHolder.getTracker; APP_TRACKER is the only one.
 */
package com.telriria.RealtimeTracker.analytics;

public enum TrackerType {
    APP_TRACKER,
}
