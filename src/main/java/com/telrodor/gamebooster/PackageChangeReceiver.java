/*
 * Branches only on the action: BOOT_COMPLETED goes to CPUUsageService.scheduleFirstRun with the
 * receiver's context. Every other action, including a null one, since equals(null) is false,
 * starts MainActivity.
 */
package com.telrodor.gamebooster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrodor.gamebooster.CPU.CPUUsageService;

/**
 * After boot, sets the scan service's alarm again. Any other broadcast is the restart that
 * RestartExceptionHandler schedules after a crash: it starts MainActivity in a new task.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            CPUUsageService.scheduleFirstRun(context);
        } else {
            Intent restart = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // NEW_TASK.
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(restart);
        }
    }
}
