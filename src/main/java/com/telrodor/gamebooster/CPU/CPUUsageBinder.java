/*
 * Binder that hands bound clients the CPUUsageService instance it was built with.
 */
package com.telrodor.gamebooster.CPU;

import android.os.Binder;

public class CPUUsageBinder extends Binder {
    final CPUUsageService service;

    public CPUUsageBinder(CPUUsageService service) {
        this.service = service;
    }

    public CPUUsageService getService() {
        return service;
    }
}
