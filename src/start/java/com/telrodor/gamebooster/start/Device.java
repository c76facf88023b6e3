/*
 * Holds the setup a run needs before launching. install sets the exit trap, clears
 * DeviceActivityManager's static state and wires the manifest's services. runApps then fills the
 * package manager and the running-process list, and run advances time. State lives in
 * Robolectric's shadows and in DeviceActivityManager's static maps, so install comes first in each
 * run, and runApps can be called again later to replace the running set.
 */
package com.telrodor.gamebooster.start;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android launcher and device do before and around the app, under Robolectric: the
 * install grants the manifest's permissions, bindService reaches the app's own services, and the
 * device holds the running apps it is given.
 */
public final class Device {
    /** Thrown instead of ending the JVM where the app ends its process. */
    public static class ExitTrapped extends SecurityException {
        /**
         * The message has the form "System.exit(0)", which BackgroundTest matches.
         */
        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
        }
    }

    /**
     * Static members only; no instances.
     */
    private Device() {
    }

    /**
     * Each Robolectric sandbox loads its own Device: the trap is set again at each install, so that
     * it throws the ExitTrapped of the sandbox whose run it is.
     */
    private static void trapExits() {
        // Installing a manager replaces any earlier one, including the previous sandbox's trap.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so the manager affects only exits.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Only the app's own exits are trapped; the test runner's end goes through.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    // An exit called from the app's crash handler has app frames on its stack and
                    // throws. An exit from the test runner has none and goes ahead. The Device
                    // prefix also matches Device's nested classes and DeviceActivityManager.
                    if (frame.getClassName().startsWith("com.telrodor.gamebooster.")
                            && !frame.getClassName().startsWith(Device.class.getName())) {
                        throw new ExitTrapped(status);
                    }
                }
            }
        });
    }

    /**
     * A new device: grants the manifest's permissions, lets bindService reach the manifest's
     * services and ends the app's process as a device does, by trapping its System.exit.
     */
    public static void install(Application app) throws Exception {
        trapExits();
        // Clears the earlier run's PSS values and kill records before new apps are added.
        DeviceActivityManager.resetDevice();
        // The flags fill requestedPermissions and services in the returned PackageInfo.
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        // All requested permissions are granted up front, so the app's permission checks pass.
        shadowOf(app).grantPermissions(own.requestedPermissions);
        for (ServiceInfo info : own.services) {
            // asSubclass throws ClassCastException for a declared class that is not a Service.
            Class<? extends Service> cls = Class.forName(info.name).asSubclass(Service.class);
            Intent intent = new Intent(app, cls);
            // create runs onCreate once. The binder that this instance's onBind returns is what
            // bindService delivers, so every bind reaches this same instance.
            Service service = Robolectric.buildService(cls, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, cls), service.onBind(intent));
        }
    }

    /**
     * Installs and runs the given apps, each "package:label[:importance[:pss in kB]]" (importance
     * 400, cached, and 20000 kB by default), beside the app's own process, on a 4 GB device.
     */
    public static void runApps(Context context, String... apps) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // The app's own process always comes first, with pid 100 and in the foreground.
        processes.add(process(context.getPackageName(), 100,
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        // Incremented before use, so the given apps get pids 1001, 1002 and so on.
        int pid = 1000;
        for (String app : apps) {
            if (app.isEmpty()) {
                continue;
            }
            // For "com.example.chat:Chat:400:50000" the parts are package, label, importance 400
            // and 50000 kB, which gives pid 1001 and uid 11001.
            String[] parts = app.split(":");
            PackageInfo info = new PackageInfo();
            info.packageName = parts[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = parts[0];
            // Without a label the package name is shown.
            info.applicationInfo.nonLocalizedLabel = parts.length > 1 ? parts[1] : parts[0];
            shadowOf(context.getPackageManager()).installPackage(info);
            // As an installed app, it opens from the launcher: its main activity is package.Main.
            ComponentName main = new ComponentName(parts[0], parts[0] + ".Main");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
            pid++;
            processes.add(process(parts[0], pid, parts.length > 2 ? Integer.parseInt(parts[2])
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
            DeviceActivityManager.pssKb.put(pid, parts.length > 3 ? Integer.parseInt(parts[3]) : 20000);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole process list; packages installed by earlier calls stay installed.
        shadowOf(am).setProcesses(processes);
        // A device has memory: 4 GB in all, unless the run gave it another size.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memory);
        if (memory.totalMem == 0) {
            // 4L << 30 is 4294967296 bytes; other memory fields keep whatever the shadow held.
            memory.totalMem = 4L << 30;
            shadowOf(am).setMemoryInfo(memory);
        }
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int importance) {
        // One package per process, named like the process.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name});
        info.importance = importance;
        // Each process gets its own uid, 10000 plus its pid.
        info.uid = 10000 + pid;
        return info;
    }

    /** Lets the app's threads work while the main looper runs, for about the given time. */
    public static void run(long millis) throws InterruptedException {
        // Runs ceil(millis / 50) rounds; 3000 gives 60. A zero or negative time runs none.
        for (long t = 0; t < millis; t += 50) {
            // Real sleep lets the app's threads progress; the looper step then runs tasks that
            // came due in those 50 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
