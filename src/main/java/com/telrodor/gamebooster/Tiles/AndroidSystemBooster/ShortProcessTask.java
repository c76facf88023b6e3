/*
 * Runs the polling loop for a controller in SHORTPROCESS mode. On each pass that is not suspended,
 * it makes sure the service is bound, runs a RAM-only or full scan according to
 * owner.useAlternateCheck, and takes the service's list once a scan is finished. It then posts
 * "SetShortProcessObjects" on success and waits owner.pollDelay. The loop continues while
 * waitForResult returns true; suspension skips the scan but keeps the waiting.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import com.telrodor.gamebooster.database.BackgroundTask;

class ShortProcessTask extends BackgroundTask {

    final ProcessBoosterController owner;

    /**
     * Starts true, so a new task does no scanning until setSuspended(false).
     */
    private boolean suspended = true;

    public ShortProcessTask(ProcessBoosterController systemBooster, BoostMode boostMode)
    {
        // The mode's ordinal becomes the base task's state, and runTask maps it back through
        // values().
        super(boostMode.ordinal());
        owner = systemBooster;
    }

    @Override
    public void runTask()
    {
        if (!isCancelled()) {
            // A state outside the enum's range would throw here.
            BoostMode state = BoostMode.values()[getState()];
            switch (state) {
                case SHORTPROCESS:
                    boolean running = true;
                    while (running) {
                        if (!suspended){
                            boolean success = false;
                            owner.bindCpuService();
                            if (owner.cpuService != null) {
                                // The scan's result alone is not enough; the list is taken only
                                // once isFinished reports true.
                                if (!owner.useAlternateCheck) //If using new check, use full run
                                    success = owner.cpuService.runFullScan();
                                else
                                    success = owner.cpuService.runRamOnly(); //If using old check, only get ram.
                                if (owner.cpuService.isFinished()) {
                                    // The owner's processList is replaced by whatever the service
                                    // returns, so readers of getProcessList see the newest scan.
                                    owner.processList = owner.cpuService.getProcessList();
                                } else
                                    success = false; //No scan has finished yet, so there is no list to send.
                             }
                            if (success) //Only send change if successful.
                                notifyResult("SetShortProcessObjects", null);
                         }
                        // The delay is captured before waiting so a change made during the wait
                        // can be detected. For example, if it is set to 1000 and still equals 1000
                        // afterwards, it becomes 6000. If it is changed to 2000 during the wait,
                        // the new value is kept for the next pass.
                        int useDelay = owner.pollDelay;
                        running = waitForResult(useDelay, 125);
                        if (running) {
                            if (useDelay < 6000 && useDelay == owner.pollDelay) {//No change has occurred, restore value
                                owner.pollDelay = 6000;
                            }
                        }
                    }
                    break;

            }
        }
    }

    public void setSuspended(boolean set)
    {
        suspended = set;
    }

    public boolean isSuspended(){ return suspended; }
}
