/*
 * Receives the bind callback for the CPU usage service and stores the service instance in the
 * owning controller's cpuService field. Until this callback runs, that field stays null and the
 * controller's delegating methods return their defaults.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telrodor.gamebooster.CPU.CPUUsageBinder;

class CpuServiceConnection implements ServiceConnection {

    final ProcessBoosterController owner;

    CpuServiceConnection (ProcessBoosterController systemBooster)
    {
        owner = systemBooster;
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // We've bound to CpuUsageService, cast the IBinder and get CPUUsageService instance
        CPUUsageBinder binder = (CPUUsageBinder) service;
        // The cast holds only when the bound service hands back a CPUUsageBinder.
        owner.cpuService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {}
}
