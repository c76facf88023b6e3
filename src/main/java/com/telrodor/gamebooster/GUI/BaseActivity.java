/*
 * Base activity that installs a restarting uncaught exception handler, keeps a crash timestamp
 * store, and offers static helpers for analytics events. The two tracking helpers differ when
 * persist is true. trackEvent hands the event to TrackEventCallback through a main table query.
 * trackEventIfActive reads the table directly and sends only when its first record is enabled.
 * sendEvent is the single point where a hit reaches the app tracker.
 */
package com.telrodor.gamebooster.GUI;

import android.app.Activity;
import android.os.Bundle;

import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.database.CrashTimestampStore;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;

import java.util.ArrayList;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {
    CrashTimestampStore crashTimestamps = null;
    protected String screenName = "";
    protected Activity activity = null;

    public BaseActivity() {
        // Replaces the current default handler; the handler of an earlier instance is dropped, not
        // chained.
        Thread.setDefaultUncaughtExceptionHandler(new RestartExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        this.activity = this;
        // Built in the constructor, so the store receives the activity before onCreate has run.
        this.crashTimestamps = new CrashTimestampStore(this.activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * persist true defers sending to TrackEventCallback after a main table query; false sends at
     * once. A null category sends nothing.
     */
    public static void trackEvent(boolean persist, String category, String action, String label) {
        if(category != null) {
            if(persist) {
                SimpliDatabaseHelper helper = new SimpliDatabaseHelper(TelrodorApp.getContext());
                // The table is ensured first, so that the query has a table to read on first use.
                helper.ensureTable(DataRequestType.MAINTABLE, 5);
                helper.queryAll(new TrackEventCallback(category, action, label), DataRequestType.MAINTABLE, 5);
            } else {
                sendEvent(category, action, label);
            }
        }

    }

    /**
     * With persist true this loads the main table on the calling thread and sends only if the
     * first record is enabled; an empty table or a null record sends nothing. With persist false
     * it sends without checking the setting.
     */
    public static void trackEventIfActive(boolean persist, String category, String action, String label) {
        if(category != null) {
            if(persist) {
                SimpliDatabaseHelper helper = new SimpliDatabaseHelper(TelrodorApp.getContext());
                helper.ensureTable(DataRequestType.MAINTABLE, 5);
                ArrayList records = helper.loadAll(DataRequestType.MAINTABLE, 5);
                if(records != null && !records.isEmpty()) {
                    ProcessRecord record = (ProcessRecord)records.get(0);
                    if(record != null && record.isEnabled()) {
                        sendEvent(category, action, label);
                    }
                }
            } else {
                sendEvent(category, action, label);
            }
        }

    }

    /**
     * Builds an event hit from category, action and label and sends it on the app tracker; action
     * and label are not checked here.
     */
    static void sendEvent(String category, String action, String label) {
        if(category != null) {
            TelrodorApp.getInstance().getTracker(TrackerType.APP_TRACKER).send((new com.google.android.gms.analytics.HitBuilders.EventBuilder()).setCategory(category).setAction(action).setLabel(label).build());
        }

    }
}
