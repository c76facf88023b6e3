/*
 * Robolectric tests for the start-up popup on the splash screen, which shows either the what's-new
 * text or one stored newsfeed campaign, and for how MainAppService fetches campaigns. The popup
 * choice rests on main_table, whose label holds the hash of the last shown what's-new text, and on
 * the NEWSFEED rows with their NewsStatus. One test runs a local HTTPS feed server and triggers
 * the scheduled alarm by hand, then delivers the started command to the bound service. Later
 * starts use new activities over the same database to check that each popup appears only once.
 */
package com.telrodor.gamebooster;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.awt.image.BufferedImage;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import feedserver.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What's new and the newsfeed campaigns, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsfeedTest {
    /**
     * Opaque ARGB colours, sent as the campaign's foreground and background and read back from the
     * button text and pixels.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void whatsNewShowsOnceAndNextFadesTheSplash() throws Exception {
        MainActivity first = AppRun.launch().get();
        View splash = first.findViewById(R.id.relLayout_splash_helper);
        TextView text = first.findViewById(R.id.textView_splash_contenttext);
        assertTrue(AppRun.waitFor(() -> text.getVisibility() == View.VISIBLE));
        // The popup shows the resolved form of whats_new_msg, not the raw resource string.
        assertEquals(DeviceUtils.resolveAppString(app, R.string.whats_new_msg), text.getText().toString());
        assertTrue(text.getText().toString().contains("Game Booster"));
        // The main content stays invisible behind the splash until Next is tapped.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.relLayout_fullscreen_root).getVisibility());
        assertEquals("Next", buttonText(first, R.id.buttonview_popup_okbtn));
        assertEquals(View.GONE, first.findViewById(R.id.buttonview_popup_morebtn).getVisibility());

        AppRun.tap(first.findViewById(R.id.buttonview_popup_okbtn));
        assertTrue(AppRun.waitFor(() -> splash.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, first.findViewById(R.id.relLayout_fullscreen_root).getVisibility());

        // The next start with the same text only fades the splash.
        assertNoPopupAtNextStart();
    }

    @Test
    public void campaignIsFetchedOnTheAlarmAndShownOnceAtTheNextStart() throws Exception {
        Path dir = folder.getRoot().toPath();
        // An 8 × 6 image, so the displayed bitmap must keep a height-to-width ratio of 6 / 8 =
        // 0.75.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("promo.png").toFile());
        Path campaigns = Files.writeString(dir.resolve("campaigns.json"), "[{\"nid\":\"c7\",\"nidValue\":3,"
                + "\"text\":\"Summer sale\",\"buttonText\":\"Show me\",\"url\":\"https://shop.example.com/sale\","
                + "\"imageUrl\":\"${base}/promo.png\",\"colorFg\":" + RED + ",\"colorBg\":" + BLUE + "}]");
        // Kept so the finally block can restore the JVM-wide default factory after the feed
        // server's trust has been installed.
        SSLSocketFactory trust = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsServer server = startFeedServer(campaigns, dir.resolve("feedserver.p12"));
        try {
            MainActivity first = AppRun.launch().get();
            assertTrue(AppRun.waitFor(() -> first.appService != null));
            SimpliDatabaseHelper db = new SimpliDatabaseHelper(app);
            // The alarm fires 5 s after the start, when the start has stored the what's-new hash.
            assertTrue(AppRun.waitFor(() -> !((ProcessRecord) db.loadAll(DataRequestType.MAINTABLE, 5).get(0)).getLabel().isEmpty()));
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ComponentName service = new ComponentName(app, MainAppService.class);
            PendingIntent alarm = null;
            // Picks the alarm whose saved intent targets MainAppService; alarms aimed at other
            // components are ignored.
            for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
                if (service.equals(shadowOf(scheduled.operation).getSavedIntent().getComponent())) {
                    alarm = scheduled.operation;
                }
            }
            assertNotNull(alarm);
            alarm.send();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(service, started.getComponent());
            // The device delivers the start to the bound service instance.
            first.appService.onStartCommand(started, 0, 1);

            // main_table's lastNewsfeedCheck is stamped after the campaigns are stored.
            assertTrue(AppRun.waitFor(() -> ((ProcessRecord) db.loadAll(DataRequestType.MAINTABLE, 5).get(0)).getLastSeen() > 0));
            NewsItem row = (NewsItem) db.loadAll(DataRequestType.NEWSFEED, 5).get(0);
            // The campaign is stored with DOWNLOADED status and its image bytes already fetched.
            assertEquals("c7", row.getNid());
            assertEquals(NewsStatus.DOWNLOADED, row.getStatus());
            assertNotNull(row.getImageBytes());
            // Records what the app sent: the version goes in the query string and the language in
            // the request body.
            assertEquals("AppVersion=1.0", FeedServer.lastQuery);
            assertTrue(FeedServer.lastBody.startsWith("language="));

            // A new start over the same database picks up the downloaded campaign instead of the
            // what's-new text.
            MainActivity second = start();
            TextView text = second.findViewById(R.id.textView_splash_contenttext);
            assertTrue(AppRun.waitFor(() -> text.getVisibility() == View.VISIBLE));
            assertEquals("Summer sale", text.getText().toString());
            View more = second.findViewById(R.id.buttonview_popup_morebtn);
            assertEquals(View.VISIBLE, more.getVisibility());
            assertEquals("Show me", buttonText(second, R.id.buttonview_popup_morebtn));
            assertEquals("Cancel", buttonText(second, R.id.buttonview_popup_okbtn));
            assertEquals(RED, ((TextView) more.findViewById(R.id.textView_btn_text)).getCurrentTextColor());
            View moreRoot = more.findViewById(R.id.relLayout_btn_root);
            Bitmap drawn = Bitmap.createBitmap(moreRoot.getWidth(), moreRoot.getHeight(), Bitmap.Config.ARGB_8888);
            moreRoot.draw(new Canvas(drawn));
            // The pixel two rows from the top, in the middle of the button, must carry the
            // campaign's background colour.
            assertEquals(BLUE, drawn.getPixel(moreRoot.getWidth() / 2, 2));
            Bitmap image = ((BitmapDrawable) ((ImageView) second.findViewById(R.id.imageView_splash_background))
                    .getDrawable()).getBitmap();
            assertEquals(0.75, (double) image.getHeight() / image.getWidth(), 0.02);
            // A campaign image replaces the splash icon.
            assertEquals(View.GONE, second.findViewById(R.id.imageView_splash_icon).getVisibility());
            // Showing the campaign marks its row SHOWN, which keeps it out of later starts.
            assertEquals(NewsStatus.SHOWN, ((NewsItem) db.loadAll(DataRequestType.NEWSFEED, 5).get(0)).getStatus());

            AppRun.tap(more);
            Intent browser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Uri.parse("https://shop.example.com/sale"), browser.getData());
            AppRun.tap(more);
            // The hit name joins the nid c7 with the nidValue 3.
            String open = "Promotion/Open_Newsfeed_Campaign_c7/Newsfeed_3";
            assertTrue(AppRun.waitFor(() -> AppRun.hits().contains(open)));

            // It does not show again; by then a second "more" would have been tracked too.
            assertNoPopupAtNextStart();
            // Exactly one open hit after both taps and the later start.
            assertEquals(1, Collections.frequency(AppRun.hits(), open));
        } finally {
            server.stop(0);
            // Runs even when an assertion fails, so the port and the default trust never carry
            // over into other tests.
            HttpsURLConnection.setDefaultSSLSocketFactory(trust);
        }
    }

    /** Rule: a start that binds the newsfeed service unbinds it when its screen is destroyed. */
    @Test
    public void newsfeedServiceIsUnboundWhenTheScreenIsDestroyed() throws Exception {
        ActivityController<MainActivity> first = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> first.get().appService != null));
        // The screen's full teardown must drop every ServiceConnectionHandler from the
        // application's bound connections.
        first.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().stream().noneMatch(c -> c instanceof ServiceConnectionHandler));
    }

    @Test
    public void notifiedCampaignGoesBeforeDownloadedOnesThenTheLastDownloaded() throws Exception {
        // a and c are DOWNLOADED, b is NOTIFIED and d is already SHOWN, so d must never appear.
        store(campaign("a", NewsStatus.DOWNLOADED, "First", "https://a.example.com"),
                campaign("b", NewsStatus.NOTIFIED, "Announced", "https://b.example.com"),
                campaign("c", NewsStatus.DOWNLOADED, "Latest", "https://c.example.com"),
                campaign("d", NewsStatus.SHOWN, "Old", "https://d.example.com"));
        assertEquals("Announced", popupText(AppRun.launch().get()));
        // The second start picks c over a, the later of the two downloaded rows.
        assertEquals("Latest", popupText(start()));
    }

    @Test
    public void campaignWithoutUrlShowsAsWhatsNewAndTheWhatsNewTextWaits() throws Exception {
        // An empty url makes the campaign act like the what's-new popup: it gets a Next button, no
        // more button, and tapping it opens nothing.
        store(campaign("e", NewsStatus.DOWNLOADED, "Thanks for playing", ""));
        MainActivity first = AppRun.launch().get();
        assertEquals("Thanks for playing", popupText(first));
        assertEquals(View.GONE, first.findViewById(R.id.buttonview_popup_morebtn).getVisibility());
        assertEquals("Next", buttonText(first, R.id.buttonview_popup_okbtn));
        AppRun.tap(first.findViewById(R.id.buttonview_popup_okbtn));
        assertTrue(AppRun.waitFor(() -> first.findViewById(R.id.relLayout_splash_helper).getVisibility() == View.GONE));
        // No activity was started, so Next only dismissed the popup.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The campaign took the start, so the what's-new text comes at the next one.
        assertEquals(DeviceUtils.resolveAppString(app, R.string.whats_new_msg), popupText(start()));
    }

    @Test
    public void whatsNewShowsAgainWhenItsTextDiffersFromTheLastShownHash() throws Exception {
        SimpliDatabaseHelper db = new SimpliDatabaseHelper(app);
        db.ensureTable(DataRequestType.MAINTABLE, 5);
        ProcessRecord main = (ProcessRecord) db.loadAll(DataRequestType.MAINTABLE, 5).get(0);
        // Stores the hash of some other text, so the current what's-new text counts as unseen.
        main.setLabel(Integer.toString("Last version's news".hashCode()));
        db.updateObject(main, DataRequestType.MAINTABLE, 5);

        assertEquals(DeviceUtils.resolveAppString(app, R.string.whats_new_msg), popupText(AppRun.launch().get()));
        // The stored value is the decimal hashCode of the raw resource string, which launches
        // compare against to decide whether to show it again.
        String hash = Integer.toString(app.getString(R.string.whats_new_msg).hashCode());
        assertTrue(AppRun.waitFor(() -> hash.equals(
                ((ProcessRecord) db.loadAll(DataRequestType.MAINTABLE, 5).get(0)).getLabel())));
    }

    /** A new start of MainActivity on the same device and database. */
    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Uses the package's launch intent without resetting the device or database, so state from
        // earlier starts carries over.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private void assertNoPopupAtNextStart() throws Exception {
        MainActivity next = start();
        // Only the splash fading is awaited, and the popup text must never become visible.
        assertTrue(AppRun.waitFor(() -> next.findViewById(R.id.relLayout_splash_helper).getVisibility() == View.GONE));
        assertEquals(View.GONE, next.findViewById(R.id.textView_splash_contenttext).getVisibility());
    }

    private static String popupText(MainActivity activity) throws Exception {
        TextView text = activity.findViewById(R.id.textView_splash_contenttext);
        assertTrue(AppRun.waitFor(() -> text.getVisibility() == View.VISIBLE));
        return text.getText().toString();
    }

    private static String buttonText(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.textView_btn_text)).getText().toString();
    }

    private static NewsItem campaign(String nid, NewsStatus status, String text, String url) {
        NewsItem item = new NewsItem();
        item.setNid(nid);
        item.setText(text);
        // Every test campaign gets the same button text; only the url decides whether a more
        // button appears.
        item.setButtonText("Open");
        item.setUrl(url);
        item.setStatus(status);
        return item;
    }

    private void store(NewsItem... items) {
        SimpliDatabaseHelper db = new SimpliDatabaseHelper(app);
        // Creates the NEWSFEED table first so the saves have somewhere to go.
        db.ensureTable(DataRequestType.NEWSFEED, 5);
        for (NewsItem item : items) {
            db.saveObject(item, DataRequestType.NEWSFEED, 5);
        }
    }

    /** The feed server on the port newsfeed_url names, trusted by the app; waits while another run holds the port. */
    private static HttpsServer startFeedServer(Path campaigns, Path keystore) throws Exception {
        // Retries only on BindException, every 500 ms; after 40 retries, about 20 seconds, the
        // error is rethrown.
        for (int i = 0; ; i++) {
            try {
                HttpsServer server = FeedServer.start(8443, campaigns, keystore);
                // Trust is installed only once the server has bound the port, so a failed attempt
                // leaves the default trust unchanged.
                FeedServer.installTrust(keystore);
                return server;
            } catch (BindException e) {
                if (i == 40) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }
}
