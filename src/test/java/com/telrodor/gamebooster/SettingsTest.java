/*
 * Drives the settings screen and the analytics gate through the running app under Robolectric,
 * plus a few helper rules called directly. Tests launch MainActivity through AppRun, dismiss the
 * what's-new popup, open settings with the icon and wait until the slide-in has ended. Tracked
 * events are read back from AppRun.hits() as category/action/label strings, and links as the VIEW
 * intents the shadow application records. The analytics and auto-boost choices are checked in the
 * first row of the main table read through SimpliDatabaseHelper, and settle() waits for the app's
 * StoppableThread workers so later assertions see their results.
 */
package com.telrodor.gamebooster;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telrodor.gamebooster.GUI.BaseActivity;
import com.telrodor.gamebooster.GUI.SettingsFragment;
import com.telrodor.gamebooster.GUI.SlidingRelativeLayout;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessListFragment;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;
import com.telrodor.gamebooster.database.StoppableThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, its toggles and links, the analytics events and leaving. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app and taps "Next" on the what's-new popup, as a user does first. */
    private static ActivityController<MainActivity> start(String... apps) throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch(apps);
        AppRun.dismissWhatsNew(controller.get());
        return controller;
    }

    private static Fragment screen(MainActivity activity) {
        // The fragment now held in the fullscreen container, the list or the settings screen.
        return activity.getFragmentManager().findFragmentById(R.id.relLayout_fullscreen_root);
    }

    /** Taps the settings icon and waits until the settings screen has slid fully in. */
    private static void openSettings(MainActivity activity) throws Exception {
        settle(() -> AppRun.tap(activity.findViewById(R.id.imageView_settings_icon)));
        // A translationX of 0 marks the end of the slide; checking earlier could read views still
        // moving in.
        assertTrue(AppRun.waitFor(() -> screen(activity) instanceof SettingsFragment && screen(activity).isResumed()
                && screen(activity).getView().getTranslationX() == 0f));
    }

    /** Runs the action, then waits until the app threads it started (and theirs) have ended and their results are in. */
    private static void settle(Runnable action) throws Exception {
        // Snapshot of threads already alive, so only those the action starts are awaited.
        Set<Thread> known = appThreads();
        action.run();
        Set<Thread> started = new HashSet<>();
        assertTrue(AppRun.waitFor(() -> {
            Set<Thread> fresh = appThreads();
            fresh.removeAll(known);
            // Collecting across polls keeps threads that have ended and adds any they start later;
            // the wait ends once every one seen has ended and the main looper has nothing pending.
            started.addAll(fresh);
            return started.stream().noneMatch(Thread::isAlive) && shadowOf(Looper.getMainLooper()).isIdle();
        }));
    }

    private static Set<Thread> appThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof StoppableThread) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private static SimpliDatabaseHelper db() {
        SimpliDatabaseHelper helper = new SimpliDatabaseHelper(app());
        // Makes sure the main table exists even in tests that never launch the app.
        helper.ensureTable(DataRequestType.MAINTABLE, 5);
        return helper;
    }

    private static ProcessRecord mainRow() {
        return (ProcessRecord) db().loadAll(DataRequestType.MAINTABLE, 5).get(0);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String nextUrl() {
        // The shadow removes the intent it returns, so successive calls walk the started
        // activities in order.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void settingsIconOpensSettingsAndBackArrowOrBackKeyReturnToTheList() throws Exception {
        MainActivity activity = start("com.example.chat:Chat", "com.example.maps:Maps").get();
        View icon = activity.findViewById(R.id.imageView_settings_icon);
        View back = activity.findViewById(R.id.relLayout_moveback);
        assertTrue(AppRun.waitFor(() -> ((ListView) activity.findViewById(R.id.listView_content)).getCount() == 2));

        openSettings(activity);
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertTrue(activity.findViewById(R.id.textView_version_text).isShown());
        // Texts show after the app fills its placeholders in the resource strings.
        assertEquals("Version 1.0", text(activity, R.id.textView_version_text));
        assertEquals("Game Booster for Android closes the apps running in the background, so your game gets more"
                + " memory and CPU time. Tap Boost, then start your game.", text(activity, R.id.textView_content_text));
        assertEquals("Send anonymous usage statistics to help Telrodor improve Game Booster.",
                text(activity, R.id.textView_analytics_text));
        assertEquals("Thank you for using Game Booster! If it helps your games, please rate it.",
                text(activity, R.id.textView_thank_you_text));
        assertEquals("Playing on your computer too? Try Game Booster for PC by Telrodor.",
                text(activity, R.id.textView_newsfeed_contenttext));

        AppRun.tap(back);
        assertTrue(AppRun.waitFor(() -> screen(activity) instanceof ProcessListFragment && screen(activity).isResumed()));
        ListView list = activity.findViewById(R.id.listView_content);
        assertTrue(list.isShown());
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        openSettings(activity);
        // The back key on settings returns to the list, and the activity must not finish.
        activity.onBackPressed();
        assertTrue(AppRun.waitFor(() -> screen(activity) instanceof ProcessListFragment && screen(activity).isResumed()));
        assertTrue(activity.findViewById(R.id.listView_content).isShown());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void analyticsCheckBoxShowsAndStoresTheChoiceThatGatesTrackedEvents() throws Exception {
        MainActivity activity = start().get();
        openSettings(activity);
        CheckBox analytics = activity.findViewById(R.id.checkBox_analytics);
        // Analytics starts checked, read from the stored choice.
        assertTrue(AppRun.waitFor(analytics::isChecked));

        AppRun.tap(analytics);
        assertTrue(AppRun.waitFor(() -> !mainRow().isEnabled()));
        assertTrue(AppRun.hits().contains("SystemTracking/DeActivate_Analytics/Deactivate_Analytics"));
        // Settling first matters: the privacy event's absence means something only once any
        // tracking threads the tap started have ended.
        settle(() -> AppRun.tap(activity.findViewById(R.id.textView_footer_privacypolicy)));
        assertEquals("https://gamebooster.example.com/privacy", nextUrl());
        // The link still opens while opted out, but its event is withheld.
        assertFalse(AppRun.hits().contains("SystemTracking/Open_PrivacyPolicy_Website/PrivacyPolicy_Button"));

        AppRun.tap(analytics);
        assertTrue(AppRun.waitFor(() -> mainRow().isEnabled()));
        assertTrue(AppRun.hits().contains("SystemTracking/Activate_Analytics/Activate_Analytics"));
        AppRun.tap(activity.findViewById(R.id.textView_footer_termsofuse));
        // Polled because, with analytics back on, the event arrives asynchronously.
        assertTrue(AppRun.waitFor(() -> AppRun.hits().contains("SystemTracking/Open_TermsOfUse_Website/TermsOfUse_Button")));
    }

    @Test
    public void autoBoostCheckBoxShowsAndStoresTheChoiceForTheCpuService() throws Exception {
        MainActivity activity = start().get();
        openSettings(activity);
        CheckBox autoBoost = activity.findViewById(R.id.checkBox_autoboost);
        assertTrue(AppRun.waitFor(autoBoost::isChecked));

        AppRun.tap(autoBoost);
        // The auto-boost choice is stored twice: as the main row's pinned flag and in the shared
        // preferences.
        assertTrue(AppRun.waitFor(() -> !mainRow().isPinned()));
        // The default true makes a missing key fail, so this proves false was written.
        assertFalse(app().getSharedPreferences("PokemonBooster", 0).getBoolean("isAutoBoost", true));

        AppRun.tap(activity.findViewById(R.id.relLayout_moveback));
        assertTrue(AppRun.waitFor(() -> screen(activity) instanceof ProcessListFragment));
        openSettings(activity);
        CheckBox reopened = activity.findViewById(R.id.checkBox_autoboost);
        // The reopened screen reads the stored false, not a default.
        assertFalse(reopened.isChecked());
        AppRun.tap(reopened);
        assertTrue(AppRun.waitFor(() -> mainRow().isPinned()));
        // The default false likewise proves true was written.
        assertTrue(app().getSharedPreferences("PokemonBooster", 0).getBoolean("isAutoBoost", false));
    }

    @Test
    public void linksAndRateButtonOpenTheirPages() throws Exception {
        SimpliDatabaseHelper helper = db();
        ProcessRecord row = mainRow();
        // The main row's title is changed before launch so the desktop link must carry it.
        row.setTitle("spring");
        helper.updateObject(row, DataRequestType.MAINTABLE, 5);
        MainActivity activity = start().get();
        openSettings(activity);

        AppRun.tap(activity.findViewById(R.id.textView_footer_privacypolicy));
        assertEquals("https://gamebooster.example.com/privacy", nextUrl());
        AppRun.tap(activity.findViewById(R.id.textView_footer_termsofuse));
        assertEquals("https://gamebooster.example.com/terms", nextUrl());
        settle(() -> AppRun.tap(activity.findViewById(R.id.textView_newsfeed_link)));
        // cmp carries that title, language the default Locale's toString and version the shown
        // version name.
        assertEquals("https://gamebooster.example.com/desktop?language=" + Locale.getDefault() + "&cmp=spring&version=1.0",
                nextUrl());
        AppRun.tap(activity.findViewById(R.id.buttonview_ratebtn));
        assertEquals("https://play.google.com/store/apps/details?id=com.telrodor.gamebooster", nextUrl());
    }

    @Test
    public void startupChecksAndScreenChangesReachAnalytics() throws Exception {
        ActivityController<MainActivity> controller = start("com.cleanmaster.mguard:Clean Master");
        MainActivity activity = controller.get();
        String cleanMaster = "SystemTracking/Is_CleanMaster_Installed/";
        // The installed Clean Master package triggers its event; the rooted event appears exactly
        // when the device check says rooted.
        assertTrue(AppRun.waitFor(() -> AppRun.hits().contains(cleanMaster)
                && (!DeviceUtils.isRooted() || AppRun.hits().contains("SystemTracking/Is_Rooted/"))));
        assertEquals(DeviceUtils.isRooted(), AppRun.hits().contains("SystemTracking/Is_Rooted/"));
        // The test machine is not a rooted phone: deliver the answer a rooted one gives.
        int rooted = Collections.frequency(AppRun.hits(), "SystemTracking/Is_Rooted/");
        activity.tileListener.handleEvent("IsRooted", Boolean.TRUE);
        // The count must rise by exactly one, so each answer sends a single event.
        assertTrue(AppRun.waitFor(() -> Collections.frequency(AppRun.hits(), "SystemTracking/Is_Rooted/") == rooted + 1));
        settle(() -> controller.pause().resume());
        // A pause and resume must not resend the start or Clean Master events: each stays at one.
        assertEquals(1, Collections.frequency(AppRun.hits(), "SystemTracking/Start_App/"));
        assertEquals(1, Collections.frequency(AppRun.hits(), cleanMaster));

        openSettings(activity);
        assertTrue(AppRun.waitFor(() -> AppRun.hits().contains("SystemTracking/Open_SettingsFragment/Settings_Button")));
        AppRun.tap(activity.findViewById(R.id.relLayout_moveback));
        // Closing settings sends both a settings-specific and a general close event.
        assertTrue(AppRun.waitFor(() -> AppRun.hits().containsAll(Arrays.asList(
                "SystemTracking/Close_Fragment_Settings/Settings_Close_Fragment_Button",
                "SystemTracking/Close_Fragment/Close_Fragment_Button"))));
    }

    @Test
    public void backKeyOnTheListFinishesTheAppAndSendsCloseApp() throws Exception {
        MainActivity activity = start("com.example.chat:Chat").get();
        assertTrue(screen(activity) instanceof ProcessListFragment);
        activity.onBackPressed();
        // Only on the list does the back key finish the activity.
        assertTrue(activity.isFinishing());
        assertTrue(AppRun.waitFor(() -> AppRun.hits().contains("SystemTracking/Close_App/Close_App_Button")));
    }

    /** Rule: a slide fraction and a pivot fraction set before the screen has a size both apply at its first draw. */
    @Test
    public void slideAndPivotFractionsSetBeforeLayoutBothApply() {
        SlidingRelativeLayout root = new SlidingRelativeLayout(app());
        root.setXFraction(0.5f);
        root.setXPivotFraction(0.25f);
        root.layout(0, 0, 400, 200);
        root.getViewTreeObserver().dispatchOnPreDraw();
        // Both fractions are set while the view has no size; at pre-draw after layout, 0.5 * 400 =
        // 200 becomes the translation and 0.25 * 400 = 100 the pivot.
        assertEquals(200f, root.getTranslationX(), 0f);
        assertEquals(100f, root.getPivotX(), 0f);
    }

    /** Rule: every placeholder in every app string is replaced; a string without one comes back as it is. */
    @Test
    public void resolveAppStringReplacesEveryPlaceholderAndKeepsPlainStrings() throws Exception {
        assertEquals("Version", DeviceUtils.resolveAppString(app(), R.string.textView_version));
        // Reflection covers every R.string constant; the field name is the assertion message, so a
        // failure names the string.
        for (Field field : R.string.class.getFields()) {
            String resolved = DeviceUtils.resolveAppString(app(), field.getInt(null));
            for (String token : new String[]{"[APPNAME]", "[APPTITLE]", "[DESKTOP_PRODUCTNAME]", "[PRODUCER]"}) {
                assertFalse(field.getName(), resolved.contains(token));
            }
        }
    }

    /** Rule: the version shown is the version name up to its first "_": the whole name without one, none for null. */
    @Test
    public void versionNameIsCutAtItsFirstUnderscore() {
        // First token before "_": "2.1_beta_3" gives "2.1"; without an underscore the whole "2.1"
        // comes back; null yields a scanner with no tokens.
        assertEquals("2.1", DeviceUtils.delimitedScanner("2.1_beta_3", "_").next());
        assertEquals("2.1", DeviceUtils.delimitedScanner("2.1", "_").next());
        Scanner none = DeviceUtils.delimitedScanner(null, "_");
        assertFalse(none.hasNext());
    }

    /** Rule: persisted events go out only while the first main_table row allows it; direct ones always. */
    @Test
    public void analyticsOptOutGatesOnlyPersistedEvents() throws Exception {
        SimpliDatabaseHelper helper = db();
        ProcessRecord row = mainRow();
        // Opts out by disabling the first main-table row.
        row.setEnabled(false);
        helper.updateObject(row, DataRequestType.MAINTABLE, 5);
        settle(() -> {
            BaseActivity.trackEvent(true, "Gate", "persisted", "off");
            BaseActivity.trackEventIfActive(true, "Gate", "ifActive", "off");
            BaseActivity.trackEvent(false, "Gate", "direct", "off");
            BaseActivity.trackEvent(false, null, "direct", "noCategory");
        });
        // Only the direct event with a category went out: both persisted calls were withheld, and
        // the direct one with a null category recorded nothing.
        assertEquals(Collections.singletonList("Gate/direct/off"), AppRun.hits());

        row.setEnabled(true);
        helper.updateObject(row, DataRequestType.MAINTABLE, 5);
        settle(() -> {
            BaseActivity.trackEvent(true, "Gate", "persisted", "on");
            BaseActivity.trackEventIfActive(true, "Gate", "ifActive", "on");
        });
        // containsAll, since the list still holds the earlier hit.
        assertTrue(AppRun.hits().containsAll(Arrays.asList("Gate/persisted/on", "Gate/ifActive/on")));

        android.database.sqlite.SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("main_table", null, null);
        database.close();
        int before = AppRun.hits().size();
        // With no row left, persisted events go out no more, so the hit count stays unchanged.
        settle(() -> BaseActivity.trackEvent(true, "Gate", "persisted", "noRow"));
        assertEquals(before, AppRun.hits().size());
    }
}
