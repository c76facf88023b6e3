/*
 * Exercises the background paths on the Device setup. A test launches the app, lets the activity
 * leave the screen, then fires the alarm the app set and checks the cpu table, the booster
 * preferences, the kill records and the notifications. fire binds once to the one CPUUsageService
 * instance, sends the alarm, passes the recorded start intent to onStartCommand by hand and notes
 * which StoppableThreads that call started, and settle waits for exactly those threads. The
 * charging tests send a sticky battery broadcast before each power broadcast, and the crash tests
 * call the default uncaught handler directly and catch the trapped exit.
 */
package com.telrodor.gamebooster;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;

import com.telrodor.gamebooster.CPU.CPUUsageBinder;
import com.telrodor.gamebooster.CPU.CPUUsageService;
import com.telrodor.gamebooster.CPU.CpuStats;
import com.telrodor.gamebooster.CPU.ProcessEntry;
import com.telrodor.gamebooster.database.BackgroundTask;
import com.telrodor.gamebooster.database.CrashTimestampStore;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;
import com.telrodor.gamebooster.database.StoppableThread;
import com.telrodor.gamebooster.start.Device;
import com.telrodor.gamebooster.start.DeviceActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan alarm, autoboost, the charging snapshot, boot and the crash restart. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * A foreground process (importance 100) with 300000 kB of PSS, in runApps'
     * package:label:importance:pss form.
     */
    private static final String GAME = "com.nianticlabs.pokemongo:Pokemon GO:100:300000";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences in which the tests read the autoboost and cleaned flags.
     */
    private final SharedPreferences booster = app.getSharedPreferences("PokemonBooster", Context.MODE_PRIVATE);
    /**
     * Set by the first fire of a test and reused by later ones.
     */
    private CPUUsageService service;
    /**
     * The threads that the last fire's onStartCommand started; settle waits on these.
     */
    private Set<Thread> alarmThreads;

    @Test
    public void scanAlarmSetAtStartWritesRunningProcessesToCpuTable() throws Exception {
        // Pausing and stopping puts the activity in the background before the alarm fires.
        AppRun.launch("com.example.chat:Chat", "com.example.maps:Maps").pause().stop();
        ScheduledAlarm alarm = alarmFor(CPUUsageService.class);
        assertEquals(20000, alarm.interval);
        fire(alarm);
        // Waits until every running package, the app's own included, has a row.
        assertTrue(AppRun.waitFor(() -> cpuRows().keySet().containsAll(
                Arrays.asList("com.example.chat", "com.example.maps", app.getPackageName()))));
        // with no stored setting the service took it from main_table: on by default
        assertTrue(AppRun.waitFor(() -> booster.contains("isAutoBoost")));
        assertTrue(booster.getBoolean("isAutoBoost", false));
    }

    @Test
    public void scanRunsAtMostOnceInTenMinutesAndAutoboostOffInMainTableSparesTheGame() throws Exception {
        // Destroying the activity as well leaves only the service to act.
        AppRun.launch(GAME, "com.example.chat:Chat").pause().stop().destroy();
        SimpliDatabaseHelper db = new SimpliDatabaseHelper(app);
        // The pinned flag of the first main_table row is the stored autoboost setting, as the
        // assertions after this alarm show.
        ProcessRecord settings = (ProcessRecord) db.loadAll(DataRequestType.MAINTABLE, 5).get(0);
        settings.setPinned(false);
        db.updateObject(settings, DataRequestType.MAINTABLE, 5);

        fire(alarmFor(CPUUsageService.class));
        settle();
        assertTrue(cpuRows().containsKey("com.example.chat"));
        assertFalse(booster.getBoolean("isAutoBoost", true));
        // The game is in front but autoboost is off, so nothing is killed.
        assertTrue(DeviceActivityManager.killed.isEmpty());

        // The news app starts running only after the first scan.
        Device.runApps(app, GAME, "com.example.chat:Chat", "com.example.news:News");
        fire(alarmFor(CPUUsageService.class));
        settle();
        // The second alarm comes right after the first, so no scan runs and the news app gets no
        // row.
        assertFalse(cpuRows().containsKey("com.example.news"));
    }

    @Test
    public void autoboostClosesBackgroundAppsWhenGameComesToFront() throws Exception {
        // autoboost is on as installed: the first alarm reads it from main_table
        AppRun.launch(GAME, "com.example.chat:Chat:400:50000", "com.example.maps:Maps:400:70000").pause().stop();
        // The game is in front, while chat and maps are cached (400) with 50000 and 70000 kB.
        fire(alarmFor(CPUUsageService.class));
        // A device's main thread takes the setting the moment the read posts it, while the scan
        // this alarm also started may still run; AppRun.waitFor's 50 ms steps would hide that.
        for (long end = System.currentTimeMillis() + 20000;
                !booster.contains("isAutoBoost") && System.currentTimeMillis() < end; Thread.sleep(1)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppRun.waitFor(() -> !notifications().isEmpty()));
        // Only the two cached apps were asked to close, not the game or the app itself. The kill
        // order may vary, hence the sort.
        assertEquals(Arrays.asList("com.example.chat", "com.example.maps"), sorted(DeviceActivityManager.killed));
        Notification notification = notifications().get(0);
        assertEquals("Game Booster", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your game can run smoothly", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 50000 + 70000 = 120000 kB, and 120000 / 1024 = 117.1875, shown as 117.2.
        assertEquals("2 apps closed, 117.2 MB freed", tapText(notification));
        // The autoboost also sends an analytics hit that names the game.
        assertTrue(AppRun.hits().contains("SystemBooster/Background_Boost_PokemonGO/Open_PokemonGO"));
    }

    @Test
    public void autoboostRunsOncePerGameLaunchAndReportsGreenModeWhenNothingFreed() throws Exception {
        AppRun.launch(GAME).pause().stop().destroy();
        // This time autoboost is turned on directly in the preferences.
        booster.edit().putBoolean("isAutoBoost", true).commit();
        fire(alarmFor(CPUUsageService.class));
        assertTrue(AppRun.waitFor(() -> !notifications().isEmpty()));
        // Nothing else is running, so nothing is freed and the tap text is greenMode.
        assertEquals("greenMode", tapText(notifications().get(0)));

        // the game is still in front when the next alarm comes
        Device.runApps(app, GAME, "com.example.chat:Chat");
        // The chat app is cached now, yet the same game launch gets no second boost.
        fire(alarmFor(CPUUsageService.class));
        settle();
        assertTrue(DeviceActivityManager.killed.isEmpty());
        // The notification keeps its earlier tap text.
        assertEquals("greenMode", tapText(notifications().get(0)));
    }

    @Test
    public void boostJustMadeByHandSkipsTheAutoboost() throws Exception {
        AppRun.launch(GAME, "com.example.chat:Chat").pause().stop().destroy();
        // isCleaned marks a boost the user just made by hand.
        booster.edit().putBoolean("isAutoBoost", true).putBoolean("isCleaned", true).commit();
        fire(alarmFor(CPUUsageService.class));
        settle();
        // The alarm clears the mark, and that same run does no boost.
        assertFalse(booster.getBoolean("isCleaned", true));
        assertTrue(DeviceActivityManager.killed.isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void powerPlugAndUnplugStoreChargingSnapshot() throws Exception {
        // There is no launch; only the receiver and the service code run, on the device setup.
        Device.install(app);
        Device.runApps(app, "com.example.chat:Chat");
        // Level 80 of scale 100, charging, sent before the power broadcast so that it is already
        // in place.
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The snapshot puts the battery level into each running package's cpu percent field.
        assertTrue(AppRun.waitFor(() -> chargingLevels().equals(levels(80f))));

        battery(79, BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(AppRun.waitFor(() -> chargingLevels().equals(levels(79f))));
        // Every row also gets a time greater than 0.
        for (ProcessEntry row : cpuRows().values()) {
            assertTrue(row.getLastTime() > 0);
        }
    }

    @Test
    public void scanWhileChargingStampsTheRowsItSawWithTheirUserPlusSystemTicks() throws Exception {
        AppRun.launch("com.example.chat:Chat").pause().stop();
        // the app's own process is this JVM, whose ticks the kernel counts
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        // The own process gets this JVM's pid, so its /proc stat line is real.
        running.get(0).pid = (int) ProcessHandle.current().pid();
        shadowOf(am).setProcesses(running);
        // The stored ticks must fall between the reading before the scan and the one after it.
        long before = ownTicks();
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(AppRun.waitFor(() -> chargingLevels().equals(levels(80f))));
        fire(alarmFor(CPUUsageService.class));
        settle();
        for (ProcessEntry row : cpuRows().values()) {
            assertTrue(row.getLastTime() > 0);
        }
        long stored = cpuRows().get(app.getPackageName()).getStats().getTotalTicks();
        assertTrue(before <= stored && stored <= ownTicks());
    }

    @Test
    public void samplesUnderASecondApartKeepTheAveragesFinite() {
        CpuStats stats = new CpuStats();
        // Two samples 500 ms apart, 10 then 20 ticks; the test asks only that both averages stay
        // finite.
        stats.setCurrentTime(1000);
        stats.setTotalTicks(10);
        stats.setCurrentTime(1500);
        stats.setTotalTicks(20);
        stats.computeUsage(0);
        stats.updateSmoothedUsage();
        stats.updateAvgUsage();
        assertTrue(Float.isFinite(stats.getSmoothedUsage()) && Float.isFinite(stats.getAvgUsage()));
    }

    @Test
    public void bootSetsScanAlarm() throws Exception {
        Device.install(app);
        long now = System.currentTimeMillis();
        // A boot broadcast without any launch.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm alarm = alarmFor(CPUUsageService.class);
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(20000, alarm.interval);
        // The first run comes within a minute of boot.
        assertTrue(alarm.triggerAtTime < now + 60000);
    }

    @Test
    public void crashIsCountedAndAppRestartsInNewTask() throws Exception {
        MainActivity activity = AppRun.launch("com.example.chat:Chat").get();
        long before = System.currentTimeMillis();
        crash();
        // The crash finishes the activity, counts one crash and records a time at or after it.
        assertTrue(activity.isFinishing());
        assertEquals(1, crashCount());
        assertTrue(new CrashTimestampStore(app).getLastCrashTimestamp() >= before);

        // The restart is an alarm aimed at PackageChangeReceiver.
        ScheduledAlarm restart = alarmFor(PackageChangeReceiver.class);
        assertNotNull(restart);
        // Cleared so that the next started activity is the one the restart makes.
        shadowOf(app).clearNextStartedActivities();
        restart.operation.send();
        // The receiver runs on the main looper, so the looper must idle before the start is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void crashWithinHalfAnHourOfTheLastOneEndsWithoutRestart() throws Exception {
        AppRun.launch("com.example.chat:Chat");
        CrashTimestampStore crashes = new CrashTimestampStore(app);
        // 29 minutes before now, inside the half hour.
        long lastCrash = System.currentTimeMillis() - 29 * 60 * 1000;
        crashes.setLastCrashTimestamp(lastCrash);
        crash();
        // No restart alarm is set, yet the crash is still counted and the stored time moves
        // forward.
        assertNull(alarmFor(PackageChangeReceiver.class));
        assertEquals(1, crashCount());
        assertTrue(crashes.getLastCrashTimestamp() > lastCrash);
    }

    @Test
    public void stopEndsATaskWhileItWaits() {
        BackgroundTask task = new BackgroundTask(0) {
            @Override
            public void runTask() {
                // Without stop, the task would go on waiting.
                DeviceUtils.waitWhileAlive(10000, 25);
            }
        };
        task.start(null);
        long start = System.currentTimeMillis();
        task.stop();
        // stop must end the wait and return within 2 s.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    /**
     * The JVM hands an exception no code caught to the default handler; the app's ends the process.
     * The trap is the Device.ExitTrapped of the Robolectric sandbox that loaded Device last, so
     * it is matched by its base class and message.
     */
    private static void crash() {
        // The default handler in place after the launch.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        SecurityException exit = assertThrows(SecurityException.class,
                () -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash")));
        // The handler ends the process with status 0.
        assertEquals("System.exit(0)", exit.getMessage());
    }

    /** User plus system time of this process, fields 14 and 15 of its stat line. */
    private static long ownTicks() throws Exception {
        String[] stat = new String(Files.readAllBytes(Paths.get("/proc/self/stat"))).split(" ");
        // The split counts from 0, so fields 14 and 15 sit at indexes 13 and 14.
        return Long.parseLong(stat[13]) + Long.parseLong(stat[14]);
    }

    private long crashCount() {
        // The crash count is kept in the timestamp field of the first main_table row.
        return ((ProcessRecord) new SimpliDatabaseHelper(app).loadAll(DataRequestType.MAINTABLE, 5).get(0)).getTimestamp();
    }

    private ScheduledAlarm alarmFor(Class<?> target) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // An alarm is matched by the class named in its PendingIntent's saved intent; the
            // first match is returned, and null when none matches.
            if (target.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * The alarm goes off: the system starts the service it names, which is the one instance the
     * app binds to, so the intent reaches that instance's onStartCommand.
     */
    private void fire(ScheduledAlarm alarm) throws Exception {
        if (service == null) {
            app.bindService(new Intent(app, CPUUsageService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    service = ((CPUUsageBinder) binder).getService();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
            // Waits until the bind has connected and delivered the service.
            assertTrue(AppRun.waitFor(() -> service != null));
        }
        // Cleared so that the next started service is the one this alarm starts.
        shadowOf(app).clearStartedServices();
        alarm.operation.send();
        // The shadow only records the start, so the test delivers it to the instance by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CPUUsageService.class.getName(), started.getComponent().getClassName());
        Set<Thread> before = appThreads();
        service.onStartCommand(started, 0, 1);
        alarmThreads = appThreads();
        // The difference leaves just the threads that this onStartCommand started.
        alarmThreads.removeAll(before);
    }

    /** Waits until the threads the alarm started have ended and their results are delivered. */
    private void settle() throws InterruptedException {
        // Results that the threads post to the main looper must have run too.
        assertTrue(AppRun.waitFor(() -> alarmThreads.stream().noneMatch(Thread::isAlive)
                && shadowOf(Looper.getMainLooper()).isIdle()));
    }

    private static Set<Thread> appThreads() {
        // Only StoppableThread instances count as the app's work threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof StoppableThread).collect(Collectors.toSet());
    }

    private Map<String, ProcessEntry> cpuRows() {
        Map<String, ProcessEntry> rows = new HashMap<>();
        ArrayList<?> all = new SimpliDatabaseHelper(app).loadAll(DataRequestType.CPUDATA, 5);
        // loadAll may return null; that gives an empty map.
        if (all != null) {
            for (Object row : all) {
                // Rows are keyed by package name; a repeated name keeps the last row.
                rows.put(((ProcessEntry) row).getName(), (ProcessEntry) row);
            }
        }
        return rows;
    }

    private Map<String, Float> chargingLevels() {
        // Collectors.toMap throws on a repeated name.
        return cpuRows().values().stream().collect(Collectors.toMap(ProcessEntry::getName, ProcessEntry::getCpuPercent));
    }

    private Map<String, Float> levels(float level) {
        Map<String, Float> levels = new HashMap<>();
        levels.put("com.example.chat", level);
        // The app's own process takes a level as well, because it is running too.
        levels.put(app.getPackageName(), level);
        return levels;
    }

    private void battery(int level, int status) {
        // Sticky, so the last battery state stays available after the send for code that reads it
        // later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The text MainActivity gets when the notification is tapped. */
    private static String tapText(Notification notification) {
        // The extra that MainActivity reads when the notification is tapped.
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notificationText");
    }

    private static List<String> sorted(List<String> names) {
        // Returns a sorted copy and leaves the given list as it is.
        return names.stream().sorted().collect(Collectors.toList());
    }
}
