/*
 * Runs one CPU-usage pass: it builds a new service on the receiver's context, updates the process
 * data, then resets the service.
 */
package com.telrodor.gamebooster;

import com.telrodor.gamebooster.CPU.CPUUsageService;

public class CpuUsageRunnable implements Runnable {
    final BatteryBroadcastReceiver receiver;

    public CpuUsageRunnable(BatteryBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        CPUUsageService service = new CPUUsageService(this.receiver.context);
        service.updateProcessData();
        service.reset();
    }
}
