/*
 * Stand-in for Google Analytics' GoogleAnalytics (not served by the registries reached here).
 * Only the members the app calls; it makes trackers that write each hit to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();
    boolean appOptOut = false;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /**
     * Reads no XML resource, unlike Google Analytics; the id here is only "res:" plus the number.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, "res:" + configResId);
    }
}
