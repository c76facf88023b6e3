/*
 * Robolectric tests that start MainActivity on a simulated device through AppRun and Device, pick
 * rows in the process list, and tap the action button. They check two outcomes. A boost kills the
 * selected processes, reports the freed size in the result view, the header and a notification,
 * and raises the boost count stored in main_table. With no row selected, the button launches the
 * installed game instead. The rating-popup tests seed the boost count through SimpliDatabaseHelper
 * before starting, or call DeviceUtils.scheduleRatingCheck directly. Results arrive later, so most
 * checks poll with AppRun.waitFor rather than asserting at once.
 */
package com.telrodor.gamebooster;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodor.gamebooster.GUI.ButtonView;
import com.telrodor.gamebooster.GUI.PopUpItem;
import com.telrodor.gamebooster.GUI.PopUpManager;
import com.telrodor.gamebooster.GUI.PopUpSlot;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ParcelableProcessObject;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessListFragment;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessSummary;
import com.telrodor.gamebooster.Tiles.CleanType;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;
import com.telrodor.gamebooster.database.SizeFormatter;
import com.telrodor.gamebooster.database.TimeFormatter;
import com.telrodor.gamebooster.eventbus.EventPoster;
import com.telrodor.gamebooster.start.Device;
import com.telrodor.gamebooster.start.DeviceActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Boost, game launch, rating popup, start from the boost notification; their rules. */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    /**
     * Package the start button launches when it is installed; the logo sends the user to its store
     * page when it is not.
     */
    private static final String GAME = "com.nianticlabs.pokemongo";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void boostKillsSelectedAppsShowsFreedSizeNotifiesAndCounts() throws Exception {
        // chat runs two processes
        MainActivity activity = start("com.example.chat:Chat", "com.example.chat:Chat", "com.example.maps:Maps:400:50000",
                "com.example.music:Music:400:30000");
        // Four rows for four specs, so the two chat entries stay separate rows here even though
        // the restart list later keeps chat once.
        ListView list = listFilled(activity, 4);
        selectRow(list, "com.example.maps");
        selectRow(list, "com.example.music");
        // The header listener must be attached before the tap, or the texts shown while the boost
        // runs would be missed.
        List<String> header = texts(activity.findViewById(R.id.textView_big_result));
        AppRun.tap(activity.findViewById(R.id.buttonview_action_button));

        // 78.1 MB matches the last fields of the two selected specs, 50000 + 30000 = 80000,
        // divided by 1024 and rounded to one decimal, as in the SizeFormatter cases below.
        String freed = "2 apps closed, 78.1 MB freed";
        TextView result = activity.findViewById(R.id.textView_noResultText);
        assertTrue(AppRun.waitFor(() -> result.isShown() && result.getText().toString().equals(freed)));
        // Compared as sets because the order in which the two apps are killed is not fixed; chat,
        // left unselected, must not appear.
        assertEquals(new HashSet<>(Arrays.asList("com.example.maps", "com.example.music")),
                new HashSet<>(DeviceActivityManager.killed));
        TextView percent = activity.findViewById(R.id.textView_progress_percentage);
        assertTrue(AppRun.waitFor(() -> percent.getText().toString().equals("100")));
        String gain = app.getString(R.string.textView_overhead_result17);
        assertTrue(AppRun.waitFor(() -> header.contains(gain)));
        // The header shows the freed text first and then the gain string, so the entry just before
        // the gain string in the recorded history must be the freed text.
        assertEquals(freed, header.get(header.indexOf(gain) - 1));
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Game Booster", shadowOf(posted).getContentTitle().toString());
        assertEquals("Your game can run smoothly", shadowOf(posted).getContentText().toString());
        // The freed text travels in the notification's content intent as the notificationText
        // extra, which is what notificationTapShowsResultWithoutNewScan replays.
        assertEquals(freed, shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("notificationText"));
        assertTrue(AppRun.waitFor(() -> boostCount() == 1));
        assertTrue(AppRun.hits().contains("SystemBooster/Clean_ProcessList/ProcessList_Clean_Button"));
        // the apps left running are kept once each
        ArrayList<?> kept = new SimpliDatabaseHelper(app).loadAll(DataRequestType.PROCESSRESTARTLIST, 5);
        // One entry although chat had two processes, so duplicate processes collapse into a single
        // restart row.
        assertEquals(1, kept.size());
        assertEquals("com.example.chat", ((ProcessSummary) kept.get(0)).getLabel());
    }

    @Test
    public void leavingTheScreenReleasesTheListLock() throws Exception {
        ActivityController<MainActivity> run = AppRun.launch("com.example.chat:Chat");
        MainActivity activity = AppRun.dismissWhatsNew(run.get());
        listFilled(activity, 1);
        // markLocked returning true shows the lock was free and is now held; pausing the screen
        // must clear it.
        assertTrue(activity.tileManager.markLocked(CleanType.PROCESSLIST));
        run.pause();
        assertFalse(activity.tileManager.isLockedFor(CleanType.PROCESSLIST));
    }

    @Test
    public void startButtonWithNoRowSelectedLaunchesInstalledGameAndEnds() throws Exception {
        MainActivity activity = start(GAME, "com.example.chat:Chat");
        ListView list = listFilled(activity, 1);
        // Two taps on the same row leave it unselected, and the button text below confirms that
        // the start label replaced the clean label.
        selectRow(list, "com.example.chat");
        selectRow(list, "com.example.chat");
        ButtonView button = activity.findViewById(R.id.buttonview_action_button);
        assertEquals(app.getString(R.string.button_start_text), button.getText());
        // The app ends itself after starting the game, and that end surfaces as
        // Device.ExitTrapped, so the exception is the expected outcome rather than a failure.
        assertThrows(Device.ExitTrapped.class, () -> AppRun.tap(button));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(GAME, GAME + ".Main"), started.getComponent());
        // Nothing is killed on the start path even though chat is running.
        assertTrue(DeviceActivityManager.killed.isEmpty());
        assertTrue(AppRun.waitFor(() -> AppRun.hits().contains("SystemBooster/Start_" + GAME + "/Clean_Button")));
    }

    @Test
    public void ratingPopupShowsAfterSecondBoostAndCloseItemHidesAndTracks() throws Exception {
        // Seeds a boost count of 1, so the tap below is the second boost, the one that shows the
        // rating popup.
        boostedOnce();
        MainActivity activity = start("com.example.chat:Chat");
        listFilled(activity, 1);
        AppRun.tap(activity.findViewById(R.id.buttonview_action_button));
        // The notification marks the end of the boost, so the popup check only starts once the
        // boost is over.
        assertTrue(AppRun.waitFor(() -> !shadowOf(notifications()).getAllNotifications().isEmpty()));
        View popup = activity.findViewById(R.id.relLayout_popup_container);
        assertTrue(AppRun.waitFor(popup::isShown));
        assertEquals("Enjoying Game Booster?",
                ((TextView) popup.findViewById(R.id.POPUP_HEADERMIDDLE)).getText().toString());
        assertEquals(2, boostCount());

        // The header's right slot acts as the close item: it hides the popup and records a close
        // hit.
        AppRun.tap(popup.findViewById(R.id.POPUP_HEADERRIGHT));
        assertFalse(popup.isShown());
        assertTrue(AppRun.waitFor(() -> AppRun.hits().stream().anyMatch(h -> h.startsWith("SystemTracking/Close_RatingPopUp/"))));
    }

    @Test
    public void notificationTapShowsResultWithoutNewScan() throws Exception {
        // Posts the same notification a boost would, then replays its content intent to capture
        // the launch intent a user tap produces.
        MainActivity.showNotification("Game Booster", "Your game can run smoothly", "1 app closed, 19.5 MB freed");
        shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();

        Device.install(app);
        Device.runApps(app, "com.example.chat:Chat");
        // Starting the screen from the tapped intent must show the stored text instead of
        // scanning, so the progress bar stays hidden, no clean or short list is under way, and the
        // list never gets an adapter.
        MainActivity activity = AppRun.dismissWhatsNew(Robolectric.buildActivity(MainActivity.class, tapped).setup().get());
        TextView result = activity.findViewById(R.id.textView_noResultText);
        assertTrue(AppRun.waitFor(() -> result.isShown() && result.getText().toString().equals("1 app closed, 19.5 MB freed")));
        assertFalse(activity.findViewById(R.id.progressBar_progress).isShown());
        assertFalse(activity.tileManager.isCleaning() || activity.tileManager.isShortListReady());
        assertNull(((ListView) activity.findViewById(R.id.listView_content)).getAdapter());
    }

    // Rules

    @Test
    public void logoOpensStoreWhenGameIsMissing() throws Exception {
        MainActivity activity = start("com.example.chat:Chat");
        ListView list = listFilled(activity, 1);
        selectRow(list, "com.example.chat");
        // Same double tap as the start test, but the game is not installed here, so the logo opens
        // the store listing instead of launching anything.
        selectRow(list, "com.example.chat");
        View logo = activity.findViewById(R.id.relLayout_actionbar_root).findViewById(R.id.imageView_icon);
        assertThrows(Device.ExitTrapped.class, logo::performClick);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + GAME, store.getDataString());
    }

    @Test
    public void ratingPopupRateButtonOpensStore() throws Exception {
        boostedOnce();
        MainActivity activity = start("com.example.chat:Chat");
        Fragment screen = activity.getFragmentManager().findFragmentById(R.id.relLayout_fullscreen_root);
        ((ProcessListFragment) screen).onEvent("AnimationFinished", "");
        View popup = activity.findViewById(R.id.relLayout_popup_container);
        assertTrue(AppRun.waitFor(popup::isShown));
        AppRun.tap(popup.findViewById(R.id.buttonview_playstore_btn));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.telrodor.gamebooster", store.getDataString());
        // Tapping the store button also closes the popup.
        assertFalse(popup.isShown());
        assertTrue(AppRun.waitFor(() -> AppRun.hits().contains("SystemTracking/Open_PlayStore/PlayStore_Button")));
    }

    @Test
    public void ratingShowsFromTheSecondBoostOnceAndNeverAfterACrash() throws Exception {
        // Each decide call counts one boost: the first gives false, the second true, and the third
        // false again, so the popup is offered once and never repeated.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(decide(), decide(), decide()));
        assertEquals(3, boostCount());

        SimpliDatabaseHelper db = new SimpliDatabaseHelper(app);
        ProcessRecord row = (ProcessRecord) db.loadAll(DataRequestType.MAINTABLE, 5).get(0);
        // After the flag on the main row is cleared and DeviceUtils reloads that row, the next
        // check must still answer false.
        row.setFlagged(false);
        db.updateObject(row, DataRequestType.MAINTABLE, 5);
        DeviceUtils.refreshMainEntry(app);
        assertFalse(decide());
    }

    /** Rule: the popup sizes its container though a slot's view is missing, and sizes a row that sits in a RelativeLayout. */
    @Test
    public void popupLayoutSkipsMissingViewsAndSizesRowsInARelativeLayout() throws Exception {
        MainActivity activity = start();
        // The rating layout is given three slots, and at least one of them has no view in it, yet
        // the container must still receive a positive height.
        new PopUpManager(activity, R.id.relLayout_popup_container, R.layout.popup_rating_dialog, null, new ArrayList<>(Arrays.asList(
                PopUpSlot.POPUP_HEADERMIDDLE, PopUpSlot.POPUP_CONTENTTOPLEFT1, PopUpSlot.POPUP_CONTENTTOPRIGTH1))).setVisible(true);
        View container = activity.findViewById(R.id.relLayout_popup_container);
        assertTrue(AppRun.waitFor(() -> container.getLayoutParams().height > 0));

        LinearLayout popup = new LinearLayout(app);
        RelativeLayout box = new RelativeLayout(app);
        popup.addView(box);
        LinearLayout row = new LinearLayout(app);
        row.setId(R.id.POPUP_CONTENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 10);
        // Top margin 3 plus bottom margin 4 is what getVerticalMargin must report as 7.
        params.setMargins(0, 3, 0, 4);
        box.addView(row, params);
        // The row sits inside a RelativeLayout, so setHeight has to write
        // RelativeLayout.LayoutParams; the assertion reads the same params object back.
        PopUpItem item = new PopUpItem(PopUpSlot.POPUP_CONTENT.ordinal(), R.id.POPUP_CONTENT, R.layout.popup_rating_dialog, popup);
        item.setHeight(50);
        assertEquals(50, params.height);
        assertEquals(7, item.getVerticalMargin());
    }

    @Test
    public void freedSizeAndPlayTimeFormats() {
        // Arguments are a byte count, one decimal place and a step of 1024; for example 1536 ×
        // 1024 bytes is 1.5 MB, and 70000 × 1024 bytes is 68.36 MB, shown as 68.4 MB.
        assertEquals("500.0 KB", new SizeFormatter(500 * 1024f, 1, 1024).getFormatted());
        assertEquals("1.5 MB", new SizeFormatter(1536 * 1024f, 1, 1024).getFormatted());
        assertEquals("68.4 MB", new SizeFormatter(70000 * 1024f, 1, 1024).getFormatted());
        assertEquals("3.0 GB", new SizeFormatter(3f * 1024 * 1024 * 1024, 1, 1024).getFormatted());

        // With 2, a larger unit is used only once the value exceeds two of that unit: exactly
        // 7200000 ms (2 h) stays "120 minutes", 7260000 ms (121 min) becomes "2 hours" in whole
        // units, and 30 hours stays in hours because it is under 48.
        TimeFormatter time = new TimeFormatter(2);
        assertEquals("1500 ms", time.formatMillis(1500f));
        assertEquals("30 seconds", time.formatMillis(30000f));
        assertEquals("10 minutes", time.formatMillis(600001f));
        assertEquals("120 minutes", time.formatMillis(7200000f));
        assertEquals("2 hours", time.formatMillis(7260000f));
        assertEquals("30 hours", time.formatMillis(1.08E8f));
        assertEquals("3 days", time.formatMillis(3 * 24 * 3600000f));
    }

    /** Launches the app on a device running the given apps and taps Next on the what's-new popup. */
    private static MainActivity start(String... apps) throws Exception {
        // Every screen started here has already dismissed what's new, so the fullscreen content is
        // visible.
        return AppRun.dismissWhatsNew(AppRun.launch(apps).get());
    }

    /** main_table as a first boost in an earlier session leaves it. */
    private void boostedOnce() throws Exception {
        Device.install(app);
        SimpliDatabaseHelper db = new SimpliDatabaseHelper(app);
        // The table is created first so that loadAll has a main row to return before the count is
        // written.
        db.ensureTable(DataRequestType.MAINTABLE, 5);
        ProcessRecord row = (ProcessRecord) db.loadAll(DataRequestType.MAINTABLE, 5).get(0);
        row.setBoostCount(1);
        db.updateObject(row, DataRequestType.MAINTABLE, 5);
    }

    /**
     * Runs one rating check and returns the answer it posts; each call also adds one to the stored
     * boost count, which the decide test asserts.
     */
    private boolean decide() throws InterruptedException {
        // An array so the anonymous poster can store the answer; null means no answer has arrived
        // yet, which is what the wait below polls for.
        Boolean[] show = new Boolean[1];
        DeviceUtils.scheduleRatingCheck(new EventPoster() {
            @Override
            public void handleEvent(String key, Object value) {
                show[0] = (Boolean) value;
            }
        }, app, BoostMode.BOOST);
        assertTrue(AppRun.waitFor(() -> show[0] != null));
        return show[0];
    }

    private int boostCount() {
        ArrayList rows = new SimpliDatabaseHelper(app).loadAll(DataRequestType.MAINTABLE, 5);
        // Returns -1 when loadAll yields null, so a missing table fails the count assertion
        // instead of throwing.
        return rows == null ? -1 : ((ProcessRecord) rows.get(0)).getBoostCount();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ListView listFilled(MainActivity activity, int rows) throws InterruptedException {
        ListView list = activity.findViewById(R.id.listView_content);
        // Waits until the adapter exists and holds exactly the expected number of rows, because
        // the list fills after the scan.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows));
        return list;
    }

    private static void selectRow(ListView list, String appName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Finds the row by its app name, not its position, and clicks the child view at that
            // index.
            if (((ParcelableProcessObject) list.getAdapter().getItem(i)).getAppName().equals(appName)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // Fails the test when no row has that app name.
        throw new AssertionError(appName + " not listed");
    }

    /**
     * Returns a live list that grows with every later text change, giving the full order of texts
     * the view went through.
     */
    private static List<String> texts(TextView view) {
        List<String> seen = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        return seen;
    }
}
