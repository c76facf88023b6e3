package com.telrodor.gamebooster.GUI;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telrodor.gamebooster.R;

import java.util.HashMap;

/**
 * Class to provide static context for resources in classes not based on Activity.
 * Also creates the Google Analytics trackers.
 *
 */
public class TelrodorApp extends Application {
    /**
     * Set in onCreate; the static getters return null before that, and their casts assume this
     * application class.
     */
    private static Context appContext = null;
    /**
     * Created trackers by tracker type.
     */
    private HashMap trackers = new HashMap();

    /**
     * Gets the currently used tracker and creates a new if not created yet.
     *
     * @param trackerId Type and ID of the tracker to create or return.
     * @return The tracker for the given type.
     */
    synchronized public Tracker getTracker(TrackerType trackerId) {
        // One tracker per type, created on first request and reused; synchronized so concurrent
        // callers do not create two for one type.
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            Tracker tracker;

            // Any type other than the app and global trackers falls to the last branch.
            if (trackerId == TrackerType.APP_TRACKER)
                tracker = analytics.newTracker("UA-XXXXXXXX-X");
            else if (trackerId == TrackerType.GLOBAL_TRACKER)
                tracker = analytics.newTracker(R.xml.global_tracker);
            else
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);

            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);

            trackers.put(trackerId, tracker);
        }

        return (Tracker) trackers.get(trackerId);
    }

    /**
     * Overrides the main create function to fill in the global Application property "appContext".
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        // Loaded on the main thread during startup so its static state is set up there; any
        // failure is ignored and startup continues.
        try {
            // Load the AsyncTask class early.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
    }

    /**
     * Getter for the application context.
     *
     * @return Application context.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Getter for the application context as Application.
     *
     * @return Application context.
     */
    public static Application getApplication() {
        return (Application) appContext;
    }

    /**
     * Getter for the application context as TelrodorApp.
     *
     * @return Application context.
     */
    public static TelrodorApp getInstance() {
        return (TelrodorApp) appContext;
    }
}
