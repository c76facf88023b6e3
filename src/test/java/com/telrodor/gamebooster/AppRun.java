/*
 * Helpers shared by the tests. launch repeats AppStart's start-up without its report and returns
 * the controller, so a test can go on to pause, stop or destroy the activity. waitFor and tap are
 * the building blocks of dismissWhatsNew, and hits reads what Tracker logged under its tag.
 */
package com.telrodor.gamebooster;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.telrodor.gamebooster.start.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Test support: starts the app as the launcher does on a device holding the given apps, waits for
 * the app's threads and reads the analytics hits.
 */
public final class AppRun {
    /**
     * Static members only.
     */
    private AppRun() {
    }

    /** Installs the app, runs the given apps on the device and launches MainActivity. */
    public static ActivityController<MainActivity> launch(String... apps) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.install(app);
        Device.runApps(app, apps);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup leaves the activity resumed and visible.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Runs the main looper and the app's threads until the condition holds, at most 20 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is asked once a round: it may hold only for a moment.
        for (int i = 0; i < 400; i++) {
            // Checked before each step, so a condition that already holds returns at once.
            if (condition.getAsBoolean()) {
                return true;
            }
            // 400 rounds of 50 ms give the 20 s limit.
            Device.run(50);
        }
        // One last check after the final round.
        return condition.getAsBoolean();
    }

    /** The hits the analytics stand-in logged, as "category/action/label". */
    public static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
            // Drops the text up to the first space; a message without a space has indexOf -1 and
            // is kept whole.
            hits.add(item.msg.substring(item.msg.indexOf(' ') + 1));
        }
        return hits;
    }

    /** Taps "Next" on the what's-new popup of a first start, as a user does, until the list screen shows. */
    public static MainActivity dismissWhatsNew(MainActivity activity) throws InterruptedException {
        View next = activity.findViewById(R.id.buttonview_popup_okbtn);
        // Fails if the popup's button is not shown within 20 s.
        assertTrue(waitFor(next::isShown));
        tap(next);
        View splash = activity.findViewById(R.id.relLayout_splash_helper);
        View screen = activity.findViewById(R.id.relLayout_fullscreen_root);
        // Both must hold in the same round: the splash has gone and the full-screen layout is
        // shown.
        assertTrue(waitFor(() -> splash.getVisibility() != View.VISIBLE && screen.isShown()));
        return activity;
    }

    /** Taps a view; a ButtonView takes its taps on its inner layout. */
    public static void tap(View view) {
        // findViewById also matches the view itself; when nothing matches, the view takes the
        // click.
        View inner = view.findViewById(R.id.relLayout_btn_root);
        (inner != null ? inner : view).performClick();
    }
}
