package com.telriria.RealtimeTracker.analytics;

import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.m;
import com.telriria.RealtimeTracker.ConfigStore;

public class AnalyticsHolder {

    private static m tracker;

    public static m getTracker(TrackerType trackerType) {
        // Returns null whenever analytics is off, even after an instance was built, so callers
        // must check for null.
        if (!ConfigStore.isGoogleAnalyticsActive()) {
            return null;
        }
        // Built only once; later changes to the anonymize or sampling config are never applied to
        // it.
        if (tracker == null) {
            m t = f.a(ConfigStore.appContext).a(ConfigStore.analyticsTrackingId);
            tracker = t;
            t.c(true);
            t.a(true);
            t.b(ConfigStore.googleAnalyticsAnonymizeIP);
            // A sample frequency of -1 or below is not passed on.
            if (ConfigStore.googleAnalyticsSampleFrequency > -1) {
                t.a(ConfigStore.googleAnalyticsSampleFrequency);
            }
        }
        return tracker;
    }
}
