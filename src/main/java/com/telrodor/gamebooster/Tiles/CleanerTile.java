/*
 * Tracks one process-cleaning workflow and fronts a ProcessBoosterController, with most getters
 * falling back to zero or false when no booster is bound. startFor binds a booster and launches
 * its short process task, and the SetShortProcessObjects message then marks the list ready. After
 * that, getProcessList hands out the list, markLocked locks it and startCleanup runs a CleanTask.
 * That task calls back into cleanProcesses, which hands each enabled item to the booster, posts
 * progress, fills in the CleanRequest and marks the tile dirty. The flags are plain fields shared
 * with CleanTask, and resetState clears them, except completed and dirty.
 */
package com.telrodor.gamebooster.Tiles;

import android.app.Activity;

import com.telrodor.gamebooster.GUI.ParcelableObject;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ParcelableProcessObject;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessBoosterController;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

public class CleanerTile {

    // Analyze flags per type
    private boolean cleaning = false;
    /**
     * Set by onMessage once the booster reports its short list; it gates list access, locking and
     * cleanup.
     */
    private boolean shortListReady = false;
    private boolean scanned = false;

    // Other booleans
    boolean locked = false;
    /**
     * startCleanup and CleanTask write this field, but isBusy reports the booster's own busy state
     * rather than it.
     */
    boolean busy = false;
    private boolean stopped = false;
    private boolean reset = false;
    /**
     * Set by CleanTask when a pass ends; while true, startFor and getProcessList refuse, and
     * resetState leaves it untouched.
     */
    boolean completed = false;

    /**
     * Keeps the activity from the last non-null bind and is used only to construct a new
     * ProcessBoosterController.
     */
    private Activity activity = null;
    /**
     * Bus handed to the booster's short process task and to CleanTask, and used for ProgressUpdate
     * events.
     */
    private EventPoster messageBus = null;
    /**
     * Package-private so CleanTask can call it directly; null until bindBooster first runs.
     */
    ProcessBoosterController booster = null;

    // Set after a clean pass, cleared by clearDirty()
    private boolean dirty = false;

    public void startMonitor()
    {
        if (booster != null) booster.startMonitor();
    }

    public void requestRefresh()
    {
        if (booster != null) booster.requestRefresh();
    }

    public void resetUsage()
    {
        if (booster != null) booster.resetUsage();
    }

    /**
     * Without a booster the result is 0, whatever value is passed.
     */
    public int scaleByElapsedMinutes(int value ){
        return booster!=null?booster.scaleByElapsedMinutes(value):0;
    }


    /**
     * Only SetShortProcessObjects is handled: the list becomes ready and the cleaning flag drops,
     * which opens getProcessList, markLocked and startCleanup; other events are ignored.
     */
    public void onMessage(String event, Object data) {
        if (event.equals("SetShortProcessObjects")) {
            shortListReady = true;
            cleaning = false;
            scanned = false;
        }

    }

    public boolean isCleaning() {
        return cleaning;
    }

    public boolean isShortListReady() {
        return shortListReady;
    }

    /**
     * The per-type checks below share one pattern: PROCESSLIST maps to its field and any other
     * type yields false.
     */
    public boolean isCleaningFor(CleanType type) {
        boolean flag = false;

        switch (type) {
            case PROCESSLIST:
                flag = cleaning;
                break;
            default:
                break;
        }

        return flag;    // False on error
    }

    public boolean isShortListReadyFor(CleanType type) {
        boolean flag = false;

        switch (type) {
            case PROCESSLIST:
                flag = shortListReady;
                break;
            default:
                break;
        }

        return flag;    // False on error
    }

    public boolean isScannedFor(CleanType type) {
        boolean flag = false;

        switch (type) {
            case PROCESSLIST:
                flag = scanned;
                break;
            default:
                break;
        }

        return flag;    // False on error
    }

    public boolean isLockedFor(CleanType type) {
        boolean flag = false;

        switch (type) {
            case PROCESSLIST:
                flag = locked;
                break;
            default:
                break;
        }

        return flag;    // False on error
    }

    public boolean isStoppedFor(CleanType type) {
        boolean flag = false;

        switch (type) {
            case PROCESSLIST:
                flag = stopped;
                break;
            default:
                break;
        }

        return flag;    // False on error
    }

    public boolean isCompletedFor(CleanType type) {
        boolean flag = false;

        switch (type) {
            case PROCESSLIST:
                flag = completed;
                break;
            default:
                break;
        }

        return flag;    // False on error
    }

    public void setCompleted(CleanType type, boolean flag) {
        switch (type) {
            case PROCESSLIST:
                completed = flag;
                break;
            default:
                break;
        }

    }

    /**
     * Binds the booster and starts the process list task if nothing has run yet.
     */
    public void start(Activity activity, EventPoster eventPoster, ProcessBoosterController boosterController) {
        // The nested startFor call passes nulls, so bindBooster keeps the booster, activity and
        // bus just bound here.
        if (!isCleaning() && !isShortListReady()) {
            bindBooster(activity, eventPoster, boosterController);

            startFor(null, null, null, CleanType.PROCESSLIST);
        }

    }

    /**
     * Binds the booster and starts the task for the given type.
     */
    public void startFor(Activity activity, EventPoster eventPoster, ProcessBoosterController boosterController, CleanType type) {
        // Refuses while a scan runs, after the list is ready, or once a pass has completed, so
        // repeated calls do not restart the booster task.
        if (!isCleaningFor(type) && !isShortListReadyFor(type) && !isCompletedFor(type)) {
            bindBooster(activity, eventPoster, boosterController);

            switch (type) {
                case PROCESSLIST:
                    cleaning = true;
                    // booster is non-null here because each branch of bindBooster leaves one bound
                    // when it was null.
                    setUseAlternateCheck(false);
                    booster.startShortProcessTask(messageBus);
                    break;
                default:
                    break;
            }

        }
    }

    /******* Generic Properties ************/
    public void setPollDelay(int delay) {
        if (booster != null) {
            booster.setPollDelay(delay);
        }
    }

    public void setUseAlternateCheck(boolean flag) {
        if (booster != null) {
            booster.setUseAlternateCheck(flag);
        }
    }

    /******* End Generic Properties ************/

    /******* Generic Getters ************/
    public void setShortProcessSuspended(boolean flag) {
        if (booster != null) {
            booster.setShortProcessSuspended(flag);
        }
    }

    public int getRemaining() {
        return booster != null ? booster.getProcessCount() : 0;
    }

    public long getMemoryUsed() {
        return booster != null ? booster.getTotalPss() : 0L;
    }

    public int getMemoryPercent() {
        return booster != null ? booster.getMemoryPercent() : 0;
    }

    /**
     * Unlike the other getters, readiness defaults to true when no booster is bound.
     */
    public boolean isReady() { return booster != null ? booster.isCpuReady() : true; }

    public float getBatteryLevel() {
        return booster != null ? booster.getBatteryLevel() : 0.0f;
    }

    public long getLastSampleTime() {
        return booster != null ? booster.getLastSampleTime() : 0L;
    }

    public float getBaseBatteryLevel() {
        return booster != null ? booster.getBaseBatteryLevel() : 0.0f;
    }

    public long getBaseTime() {
        return booster != null ? booster.getBaseTime() : 0L;
    }

    public float getTotalFreed() {
        return booster != null ? booster.getTotalFreed() : 0.0f;
    }

    public float getTotalRestored() {
        return booster != null ? booster.getTotalRestored() : 0.0f;
    }

    /******* End Generic Getters ************/
    public boolean isPaused() {
        return booster != null ? booster.isPaused() : false;
    }

    public void setPaused(boolean flag) {
        if (booster != null) {
            booster.setPaused(flag);
        }
    }

    public boolean isBusy() {
        return booster != null ? booster.isBusy() : false;
    }

    public void refresh() {
        if (booster != null) {
            booster.resetTotals();
        }
    }

    public ArrayList getProcessList(CleanType type) {
        ArrayList list = null;

        // Required before accessing
        if (isShortListReadyFor(type) && !isCleaningFor(type) && !isScannedFor(type) && !isCompletedFor(type)) {
            switch (type) {
                case PROCESSLIST:
                    list = booster != null ? booster.getProcessList() : null;
                    break;
                default:
                    break;
            }
        }

        return list;
    }

    public boolean markLocked(CleanType type) {
        boolean result = false;

        // Required before toggling
        if (isShortListReadyFor(type) && !isCleaningFor(type) && !isScannedFor(type) && !isLockedFor(type) && !isStoppedFor(type)) {
            switch (type) {
                case PROCESSLIST:
                    locked = true;
                    result = true;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    public boolean unlock(CleanType type) {
        boolean result = false;

        // Required before toggling
        if (isShortListReadyFor(type) && !isCleaningFor(type) && !isScannedFor(type) && isLockedFor(type) && !isStoppedFor(type)) {
            switch (type) {
                case PROCESSLIST:
                    locked = false;
                    result = true;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    public boolean startCleanup(CleanType type, boolean kill, String title) {
        boolean result = false;

        // Cleaning requires a locked list
        if (isShortListReadyFor(type) && !isCleaningFor(type) && !isScannedFor(type) && isLockedFor(type) && !isStoppedFor(type)) {
            switch (type) {
                case PROCESSLIST:
                    // busy is set before the task starts; CleanTask clears it, along with locked,
                    // when the pass ends.
                    busy = true;
                    runCleanTask(type, kill, title);
                    result = true;
                    break;
                default:
                    break;
            }
        }

        return result;
    }


    public boolean cleanObject(CleanType type, ParcelableObject obj) {
        boolean status = true;

        // For PROCESSLIST the item goes to booster.addProcess and counts as cleaned; only other
        // types return false.
        switch (type) {
            case PROCESSLIST:
                booster.addProcess((ParcelableProcessObject) obj);
                status = true;
                break;
            default:
                status = false;
                break;
        }

        return status;
    }

    public boolean cleanWithRequest(CleanRequest request) {
        boolean status = false;

        switch (request.getType()) {
            case PROCESSLIST:
                // Always takes the non-forced path, so a forced cleanProcesses call ends up in the
                // same per-item loop.
                cleanProcesses(request, false);
                status = true;
                break;
            default:
                break;
        }

        return status;
    }

    public void resetState(CleanType type) {
        switch (type) {
            case PROCESSLIST:
                // Clears the scan, lock and busy flags and destroys the booster, but completed and
                // dirty keep their values and the destroyed booster stays referenced.
                reset = true;
                shortListReady = false;
                cleaning = false;
                scanned = false;
                locked = false;
                busy = false;
                stopped = false;
                if (booster != null) booster.destroy();
                break;
            default:
                break;
        }
    }

    public void runCleanTask(CleanType type, boolean kill, String title) {
        CleanTask cleaner = new CleanTask(this, type, kill, title);
        cleaner.start(messageBus);
    }

    public void setDirtyFlag(boolean flag) {
        dirty = flag;
    }

    // Holds the booster lock that applySort checks while the list is sorted.
    public void setSkip(boolean flag) {
        if (booster != null) {
            booster.setBusy(flag);
        }
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * Runs one clean pass and writes the counts into request. With ignored set it hands off to
     * cleanWithRequest, which re-enters here with ignored false. With no booster the item list
     * stays empty, so both counts end at 0.
     */
    void cleanProcesses(CleanRequest request, boolean ignored) {
        int freed = 0;
        int failed = 0;
        if (!ignored) {
            ArrayList<ParcelableObject> items = new ArrayList<>();

            if (booster != null) {
                // Wait until the booster is free
                while( booster.isBusy())
                    if (!DeviceUtils.waitWhileAlive(50,25))
                        return;

                // If waitWhileAlive gave up above, the method has already returned without
                // touching the request or the dirty flag; past this point the booster stays paused
                // until the loop ends.
                booster.setPaused(true);
                booster.resetTotals();
                switch (request.getType()) {
                    case PROCESSLIST:
                        items = booster.getProcessList();
                        break;
                    default:
                        break;
                }
            }

            // Has selected item?
            int size = 0;
            // size counts only enabled items and is the progress denominator; with none enabled,
            // the loop is skipped and both counts stay 0.
            for (ParcelableObject item : items)
                if (item.isEnabled()) size++;

            // Iterate in reverse!
            if (size > 0) {
                // Removing index i shifts only entries above it, which were already visited, so
                // lower indices stay valid.
                for (int i = items.size() - 1; i >= 0; i--) {
                    // Just in case of deletion?
                    ParcelableObject item = null;
                    try {
                        item = items.get(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (item != null && item.isEnabled()) {
                        // Disabled before handing off, so a later count of enabled items skips it.
                        item.setEnabled(false);

                        if (cleanObject(request.getType(), item)) {
                            freed++;

                            // Estimate progress by number of tasks
                            int percent = Math.round((100f * freed) / size);
                            // Only values 6 to 75 are posted: with 4 enabled items the updates are
                            // 25, 50 and 75, and the final 100 is left to CleanFinished; with 20
                            // items the first value, 5, is dropped.
                            if (percent > 5 && percent <= 75 && messageBus != null) {
                                messageBus.postValue("ProgressUpdate", new ProgressUpdate(this, request.getType(), request.getLabel(), percent));
                            }

                            // Dropping the handled entry leaves the list holding only items not
                            // yet processed.
                            if (i >= 0 && i < items.size()) items.remove(i);
                        } else {
                            // Just remove it at least
                            if (i >= 0 && i < items.size()) items.remove(i);

                            // Track fail counts
                            failed++;
                        }
                    }
                }
            }

            if (booster != null) {
                // Unpaused only after every item is handed off, pairing with setPaused(true)
                // before the loop.
                booster.setPaused(false);
            }

            // Request object status update
            request.setCleaned(freed);
            request.setFailed(failed);
        } else {
            // Delegate task to cleanWithRequest
            cleanWithRequest(request);
        }

        // Marks the tile dirty after either path; clearDirty or setDirtyFlag resets it.
        if (!dirty)
            dirty = true;

    }

    /**
     * Null arguments keep the current values. An existing booster given a new controller is
     * stopped and replaced, and one given a null controller is kept. With neither, a new
     * controller is built from the stored activity.
     */
    private void bindBooster(Activity activity, EventPoster eventPoster, ProcessBoosterController boosterController) {
        // Keep previous values when null
        if (activity != null)
            this.activity = activity;
        if (eventPoster != null)
            messageBus = eventPoster;

        // Bind or Rebind Booster
        if (booster == null && boosterController == null) {
            booster = new ProcessBoosterController(this.activity);          // Create new
        } else if (booster == null && boosterController != null) {
              booster = boosterController;                       // Use given
        } else if (booster != null && boosterController != null) {
            booster.stop();                                     // Stop the old one
            booster = boosterController;                        // Switch to new object
        }
    }

}
