/*
 * Stand-in for Google Analytics' Tracker: instead of sending a hit to a server it writes it to the
 * log under the tag "Analytics" (category, action, label), so that a run can see what was tracked.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public static final String TAG = "Analytics";
    private final GoogleAnalytics analytics;
    private final String trackingId;
    boolean exceptionReporting;
    boolean autoActivityTracking;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        // Only stored, unlike Google Analytics, which installs a handler that reports uncaught
        // exceptions.
        exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void send(Map<String, String> hit) {
        if (!analytics.appOptOut) {
            Log.i(TAG, trackingId + " " + hit.get("category") + "/" + hit.get("action") + "/" + hit.get("label"));
        }
    }
}
