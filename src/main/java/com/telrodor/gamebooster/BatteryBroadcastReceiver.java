/*
 * Stores the context of each broadcast in the context field, then hands this receiver to a new
 * CpuUsageRunnable on a fresh thread, one thread per broadcast, so onReceive returns at once.
 */
package com.telrodor.gamebooster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Power connected or disconnected: CpuUsageRunnable takes the charging snapshot off the main
 * thread, with the context of this broadcast.
 */
public class BatteryBroadcastReceiver extends BroadcastReceiver {
    Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        new Thread(new CpuUsageRunnable(this)).start();
    }
}
