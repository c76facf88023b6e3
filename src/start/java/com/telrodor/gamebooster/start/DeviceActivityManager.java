/*
 * Static state shared with Device and the tests: Device.runApps fills pssKb and
 * getProcessMemoryInfo reads it, while killed records every kill request for the tests to check.
 * resetDevice clears both.
 */
package com.telrodor.gamebooster.start;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's ActivityManager, as far as Robolectric's own shadow leaves it out: each call for
 * the running processes gets its own list, each running process has its memory (PSS), and
 * killBackgroundProcesses ends the package's processes that are not in the foreground or visible,
 * as a device does.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {
    /**
     * Maps a pid to its PSS in kB.
     */
    static final Map<Integer, Integer> pssKb = new HashMap<>();
    public static final List<String> killed = new ArrayList<>();

    @Override
    @Implementation
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processes = super.getRunningAppProcesses();
        // A new list each call, so adding to or removing from it leaves the device's list alone;
        // the entries themselves are shared.
        return processes == null ? null : new ArrayList<>(processes);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // The whole PSS goes into otherPss and the other fields stay 0. An unknown pid gives
            // 0.
            infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
        }
        return infos;
    }

    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        // Recorded on every call, even when no process is removed.
        killed.add(packageName);
        List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>(getRunningAppProcesses());
        // A larger importance means a less important process: 400 (cached) is removed, while 100
        // (foreground) and 200 (visible) stay.
        left.removeIf(p -> p.processName.equals(packageName)
                && p.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
        setProcesses(left);
    }

    /** Robolectric resets only its own shadows' state between tests: Device.install resets this. */
    public static void resetDevice() {
        pssKb.clear();
        killed.clear();
    }
}
