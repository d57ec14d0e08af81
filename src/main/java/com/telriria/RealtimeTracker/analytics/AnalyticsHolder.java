/*
 * Lazily builds one shared tracker from Configuration2's context and tracking id on the first call
 * made while Google Analytics is active, then returns that cached instance; while inactive it
 * returns null.
 */
package com.telriria.RealtimeTracker.analytics;

import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.m;
import com.telriria.RealtimeTracker.Configuration2;

public class AnalyticsHolder {

    private static m tracker;

    public static m getTracker(TrackerType trackerType) {
        if (!Configuration2.isGoogleAnalyticsActive()) {
            return null;
        }
        if (tracker == null) {
            m t = f.a(Configuration2.appContext).a(Configuration2.analyticsTrackingId);
            tracker = t;
            t.c(true);
            t.a(true);
            t.b(Configuration2.googleAnalyticsAnonymizeIP);
            // -1 or below leaves the sample frequency unset.
            if (Configuration2.googleAnalyticsSampleFrequency > -1) {
                t.a(Configuration2.googleAnalyticsSampleFrequency);
            }
        }
        return tracker;
    }
}
