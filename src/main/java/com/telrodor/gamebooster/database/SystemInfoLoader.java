/*
 * Owns one reusable SystemDataTask per kind of system check and holds the latest results those
 * tasks write back. Each request method creates its task on first use. It starts the task only
 * with a non-null callback and only when the task reports finished; a fresh task counts as
 * finished, so the first request starts it. The check methods store into isRooted and
 * cleanMasterInstalled from the worker thread, and the task then posts those fields.
 */
package com.telrodor.gamebooster.database;

import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.eventbus.EventPoster;

public class SystemInfoLoader {
    private SystemDataTask systemDataTask = null;
    private SystemDataTask rootCheckTask = null;
    SystemDataTask cleanMasterCheckTask = null;
    boolean isRooted = false;
    boolean cleanMasterInstalled = false;

    public SystemInfoLoader() {
    }

    public void cancelAll() {
        if(this.systemDataTask != null) {
            this.systemDataTask.stop();
        }

        if(this.rootCheckTask != null) {
            this.rootCheckTask.stop();
        }

        if(this.cleanMasterCheckTask != null) {
            this.cleanMasterCheckTask.stop();
        }

    }

    public void requestSystemData(EventPoster callback) {
        if(this.systemDataTask == null) {
            this.systemDataTask = new SystemDataTask(this, SystemTaskType.GETSYSTEMDATA);
        }

        // A request made while the task is still running is dropped, not queued.
        if(callback != null && this.systemDataTask != null && this.systemDataTask.isFinished()) {
            this.systemDataTask.start(callback);
        }

    }

    public void requestRootCheck(EventPoster callback) {
        if(this.rootCheckTask == null) {
            this.rootCheckTask = new SystemDataTask(this, SystemTaskType.CHECKISROOTED);
        }

        if(callback != null && this.rootCheckTask != null && this.rootCheckTask.isFinished()) {
            this.rootCheckTask.start(callback);
        }

    }

    public void requestCleanMasterCheck(EventPoster callback) {
        if(this.cleanMasterCheckTask == null) {
            this.cleanMasterCheckTask = new SystemDataTask(this, SystemTaskType.CHECKISCLEANMASTERINSTALLED);
        }

        if(callback != null && this.cleanMasterCheckTask != null && this.cleanMasterCheckTask.isFinished()) {
            this.cleanMasterCheckTask.start(callback);
        }

    }

    final void checkRoot() {
        this.isRooted = DeviceUtils.isRooted();
    }

    final void checkCleanMasterInstalled() {
        // Uses the application context, so it gives false while that context is null.
        this.cleanMasterInstalled = PackageUtils.isPackageInstalled("com.cleanmaster.mguard", TelrodorApp.getContext());
    }
}
