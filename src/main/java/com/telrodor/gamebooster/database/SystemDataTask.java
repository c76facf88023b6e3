/*
 * Background task that runs the root check and a fixed package install check on a SystemInfoLoader
 * and posts their results. Its state is the ordinal of a SystemTaskType, so runTask turns it back
 * into that type to pick which checks run.
 */
package com.telrodor.gamebooster.database;

class SystemDataTask extends BackgroundTask {
    final SystemInfoLoader systemInfoLoader;

    public SystemDataTask(SystemInfoLoader provider, SystemTaskType state) {
        super(state.ordinal());
        this.systemInfoLoader = provider;
    }

    @Override
    public void runTask() {
        // Cancellation is checked once before the work; a cancel after this point still lets the
        // checks run and post.
        if(!this.isCancelled()) {
            SystemTaskType taskType = SystemTaskType.values()[this.getState()];
            switch(taskType) {
                case GETSYSTEMDATA:
                    this.systemInfoLoader.checkRoot();
                    // Each check writes a loader field first, and the posted value is read from
                    // that field afterwards.
                    this.notifyResult("IsRooted", Boolean.valueOf(this.systemInfoLoader.isRooted));
                    this.systemInfoLoader.checkCleanMasterInstalled();
                    this.notifyResult("IsCleanMasterInstalled", Boolean.valueOf(this.systemInfoLoader.cleanMasterInstalled));
                    break;
                case CHECKISROOTED:
                    this.systemInfoLoader.checkRoot();
                    this.notifyResult("IsRooted", Boolean.valueOf(this.systemInfoLoader.isRooted));
                    break;
                case CHECKISCLEANMASTERINSTALLED:
                    this.systemInfoLoader.checkCleanMasterInstalled();
                    this.notifyResult("IsCleanMasterInstalled", Boolean.valueOf(this.systemInfoLoader.cleanMasterInstalled));
                    break;
                default:
                    break;
            }
        }

    }
}
