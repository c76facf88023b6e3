/*
 * Wraps a bound CPU usage service. The constructor starts binding, CpuServiceConnection later
 * fills cpuService, and most getters and setters forward to that service or return a default while
 * it is null. A ShortProcessTask loop polls the service and writes processList, reading pollDelay
 * and useAlternateCheck from here, so those fields are shared with the task. addProcess closes
 * background entries and records what each one released; restoreProcesses later counts apps that
 * reappear, and resetTotals zeroes both sums. A static stopwatch, shared by every instance, scales
 * values during the first hour after startMonitor; unbinding happens only in destroy.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Process;

import com.telrodor.gamebooster.CPU.CPUUsageService;
import com.telrodor.gamebooster.GUI.ParcelableObject;
import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;
import com.telrodor.gamebooster.database.Stopwatch;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*
 * This class interacts with a CPU usage service to get memory info and initiate changes to currently running processes on a device.
 */
public class ProcessBoosterController {

    /**
     * Static, so every controller reads the same stopwatch; it is created on the first
     * startMonitor call.
     */
    private static Stopwatch monitor = null;

    //Variables
    ArrayList processList = null;
    /**
     * Created on the first restoreProcesses call and kept for later calls.
     */
    SimpliDatabaseHelper restartStore = null;

    //Private variables
    private Context context = null;
    private ShortProcessTask shortProcessTask = null;
    /**
     * Sum of the battery percent of every entry closed through addProcess, counting repeats of the
     * same app again.
     */
    private float totalFreed = 0.0f;
    /**
     * Sum of released amounts for apps that showed up again in a restoreProcesses scan.
     */
    private float totalRestored = 0.0f;
    /**
     * Maps app name to the battery percent released when it was closed; restoreProcesses empties
     * it after each completed scan.
     */
    private HashMap releasedByProcess = new HashMap();

    //Shared with the background task
    int pollDelay = 6000;
    /**
     * Read by the task on each pass: true runs a RAM-only scan, false runs a full scan.
     */
    boolean useAlternateCheck = true;

    /**
     * Filled asynchronously by CpuServiceConnection after binding, so every use here checks it for
     * null first.
     */
    CPUUsageService cpuService = null;
    private ServiceConnection serviceConnection = null;
    /**
     * Holds bindService's result; destroy unbinds only when it is true.
     */
    private boolean serviceBound = false;


    /**
     * Binding starts at once, but cpuService stays null until the connection callback arrives.
     */
    public ProcessBoosterController ( Context activityContext)
    {
        context = activityContext;
        processList = new ArrayList();
        bindCpuService();
    }

    /**
     * Creates the shared stopwatch on first use and then starts it, whether or not it was already
     * created.
     */
    public void startMonitor()
    {
        if (monitor == null)
            monitor = new Stopwatch();
        monitor.start();
    }

    /**
     * Returns value unchanged while no stopwatch is running. Otherwise the result climbs from 40%
     * to 100% over the first hour, with integer division. For example, at 20 minutes and value 50,
     * the result is (20 + 40) * 50 / 100 = 30. At 0 minutes and value 2, the result is 80 / 100 =
     * 0, and the floor raises it to 1. getElapsedMinutes resets at 60 and returns 60, so the else
     * branch is reached only on that call.
     */
    public int scaleByElapsedMinutes (int value)
    {
        if (isMonitorActive())
        {
            long minutes = getElapsedMinutes();
            int scaled;
            if (minutes < 60) //Keep up to 1 hour
            {
                scaled = ((int) minutes + 40) * value / 100; //Initial slowly rise to 100%
            }
            else
                scaled = value;
            if (scaled == 0 && value > 0) //Set minimum to 1.
            {
                value = 1;
            }
            else
                value = scaled;
        }
        return value;
    }

    /**
     * False until startMonitor has created the stopwatch.
     */
    public boolean isMonitorActive()
    {
        return monitor != null ? monitor.isRunning() : false;
    }

    /**
     * Returns 60 when there is no running stopwatch. At 62 minutes (3,720,000 ms), the stopwatch
     * is reset and 60 is returned, so the count never goes above 60.
     */
    public long getElapsedMinutes()
    {
        long minutes = 60;
        if (monitor != null && monitor.isRunning()) {
            minutes = monitor.getElapsedMillis() / (1000 * 60);
            if (minutes >= 60) //Limit to 1 hour max
            {
                monitor.reset();
                minutes = 60;
            }
        }
        return minutes;
    }

    /**
     * Stops the polling task and clears processList unless the service is paused; the service
     * binding is kept.
     */
    public void stop()
    {
        cancelTaskAndClear();
    }

    /**
     * Unbinds only when a bind succeeded; nulling the connection lets a later bindCpuService call
     * bind again.
     */
    public void destroy()
    {
        cancelTaskAndClear();
        if (context != null && serviceConnection != null && serviceBound) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
            serviceBound = false;
        }
    }

    /**
     * isSuspended returns the current suspended flag, so the task is touched only when the state
     * actually changes.
     */
    public void setShortProcessSuspended(boolean set)
    {
        // Does nothing before startShortProcessTask has created a task.
        if (shortProcessTask != null) {
            if (shortProcessTask.isSuspended() != set)
                shortProcessTask.setSuspended(set);
        }
    }

    public ArrayList getProcessList()
    {
        return processList;
    }

    /**
     * The task puts this back to 6000 after one wait when the new value is below 6000 and
     * unchanged, so a short delay lasts about one poll.
     */
    public void setPollDelay( int newValue)
    {
        pollDelay = newValue;
    }

    public void setUseAlternateCheck( boolean set)
    {
        if (useAlternateCheck != set) {
            useAlternateCheck = set;
        }
    }

    /**
     * A null poster starts nothing. A new task is created on every call and replaces the field.
     * Exceptions from creation or start are printed and swallowed.
     */
    public void startShortProcessTask(EventPoster poster)
    {
        if (poster != null) {
            try {
                shortProcessTask = new ShortProcessTask(this, BoostMode.SHORTPROCESS);
                shortProcessTask.setSuspended(false);
                shortProcessTask.start(poster);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true on every path. It skips null or empty names and this app's own package, and it
     * uses the application context instead of an instance context.
     */
    public static boolean killBackgroundProcess( String packageName)
    {
        Context c = TelrodorApp.getContext();
        boolean complete = true;
        if (packageName == null || packageName.isEmpty() || c.getPackageName().equals(packageName))
        {
            return complete;
        }

        ActivityManager am = (ActivityManager) c.getSystemService(c.ACTIVITY_SERVICE);
        if (am != null) {
            try {
                am.killBackgroundProcesses(packageName);
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
        return complete;
    }

    /**
     * Returns false for a non-positive id, but still asks the activity manager to kill background
     * processes under name. The result of that request does not affect the return value.
     */
    public static boolean killProcess( int id, String name) {
        boolean success = true;
        if (id > 0) {
            Process.sendSignal(id, Process.SIGNAL_KILL);
            Process.killProcess(id);
        }
        else
            success = false;

        killBackgroundProcess(name);
        return success;
    }

    /**
     * Only entries passing isBackground are closed. A repeated app name overwrites its map entry
     * while totalFreed still adds the value again.
     */
    public boolean addProcess ( ParcelableProcessObject item)
    {
        // Stays false for null or non-background items. For a background item, the release is
        // recorded before the kill is attempted, and killProcess's result is ignored.
        boolean success = false;
        if (item != null && item.isBackground())
        {
            success = true;
            releasedByProcess.put(item.getAppName(), item.getBatteryPercent());
            totalFreed += item.getBatteryPercent();
             //Calls android technique to close apps
            killProcess(item.getProcessId(), item.getAppName());
        }
        return success;
    }

    public void requestRefresh()
    {
        if (cpuService != null)
            cpuService.requestRefresh();
    }

    public void resetUsage()
    {
        if (cpuService != null)
            cpuService.resetUsage();
    }

    /**
     * While unbound, reports false, and the paused, busy and refresh calls below do nothing.
     */
    public boolean isPaused()
    {
        return cpuService != null ? cpuService.isPaused() : false;
    }

    public void setPaused (boolean set)
    {
        if (cpuService != null)
            cpuService.setPaused(set);
    }

    /**
     * The busy flag is the service's stopping flag, which selectAllProcesses also sets while it
     * edits the list.
     */
    public boolean isBusy()
    {
        return cpuService != null ? cpuService.isStopping() : false;
    }

    public void setBusy(boolean set)
    {
        if (cpuService != null)
            cpuService.setStopping(set);
    }

    /**
     * Sets the stopping flag before enabling each entry and clears it afterwards. While another
     * holder keeps the flag set, the method waits through DeviceUtils.waitWhileAlive(50, 25) and
     * gives up, with nothing enabled, once that returns false.
     */
    public void selectAllProcesses()
    {
        if (cpuService != null) {
            boolean success = false;
            while (!success) {
                if (!cpuService.isStopping()) {
                    cpuService.setStopping(true);
                    for (Object e: processList)
                    {
                        ParcelableObject next = (ParcelableObject)e;
                        next.setEnabled(true); //Entry is enabled
                    }
                    cpuService.setStopping(false);
                    success = true;
                }
                else if (!DeviceUtils.waitWhileAlive(50,25))
                    break;
            }
        }
    }

    public long getTotalPss()
    {
        return cpuService != null ? cpuService.getTotalPss() : 0;
    }

    public int getMemoryPercent()
    {
        return cpuService != null ? cpuService.getMemoryPercent() : 0;
    }

    /**
     * While processList is empty, the service's own count is used, so a value appears before the
     * task delivers its first list.
     */
    public int getProcessCount()
    {
        int processCount = 0;
        if (processList != null)
            processCount = processList.size();
        if (processCount == 0 && cpuService != null) //Wait for first list
            processCount = cpuService.getProcessCount();
        return processCount;
    }

    /**
     * Reports true while unbound; otherwise it reports the service's stats-enabled flag.
     */
    public boolean isCpuReady()
    {
        return cpuService != null ? cpuService.isStatsEnabled() : true;
    }

    /**
     * These readings return 0 until the service is bound.
     */
    public float getBatteryLevel()
    {
        return cpuService != null ? cpuService.getBatteryLevel() : 0;
    }

    public long getLastSampleTime()
    {
        return cpuService != null ? cpuService.getLastSampleTime() : 0;
    }

    public float getBaseBatteryLevel()
    {
        return cpuService != null ? cpuService.getBaseBatteryLevel() : 0;
    }

    public long getBaseTime()
    {
        return cpuService != null ? cpuService.getBaseTime() : 0;
    }

    public float getTotalFreed()
    {
        return totalFreed;
    }

    public float getTotalRestored()
    {
        return totalRestored;
    }

    /**
     * Blocks until a fresh full scan succeeds and finishes, and returns early whenever
     * waitWhileAlive returns false. peak is the larger of the service peak and the first stored
     * count. Unknown apps are stored once with peak, stored entries are raised to peak, and the
     * released amount of each app seen again is added to totalRestored once.
     */
    public void restoreProcesses()
    {
        if (cpuService != null) {
            // Start from the service's peak; the stored count can only raise it.
            int peak = cpuService.getPeakPss();
            if (restartStore == null)
                restartStore = new SimpliDatabaseHelper(context);
            HashMap mapped = new HashMap();
            // Loads the stored restart entries; the 5 is passed the same way to every call on this
            // request type.
            ArrayList restored = restartStore.loadAll(DataRequestType.PROCESSRESTARTLIST, 5);
            if (restored != null && !restored.isEmpty())
            {
                ProcessSummary first = (ProcessSummary)restored.get(0);
                // Only the first stored entry is compared. For example, a service peak of 12 and a
                // first stored count of 15 give a peak of 15.
                if (first.getCount() > peak) //Restore higher count.
                    peak = first.getCount();
                Iterator it = restored.iterator();
                while (it.hasNext()) {
                    ProcessSummary entry = (ProcessSummary)it.next();
                    // Indexed by label so scanned app names can be looked up.
                    mapped.put(entry.getLabel(), entry);
                }
            }
            boolean success = false;
            while (!success)
            {
                // Retries until a fresh full scan is accepted, pausing 100 with
                // DeviceUtils.waitWhileAlive between attempts.
                success = cpuService.runFullScanFresh();
                if (success)
                {
                    success = false;
                    while (!success)
                    {
                        // After a scan is accepted, this loop polls until the service reports the
                        // scan finished, then handles its list once and exits.
                        success = cpuService.isFinished();
                        if (success) {
                            ArrayList temp = new ArrayList();
                            // Iterates over a copy, so the loop does not walk the service's list
                            // directly.
                            temp.addAll(cpuService.getProcessList());
                            Iterator iterator = temp.iterator();
                            while (iterator.hasNext()) {
                                ParcelableProcessObject item = (ParcelableProcessObject) iterator.next();
                                if (item != null) {
                                    if (!mapped.containsKey(item.getAppName())) //Add key and peak process count
                                    {
                                        // New apps are saved straight away with the current peak;
                                        // they are not in the restored list, so the update below
                                        // does not touch them.
                                        ProcessSummary newProcess = new ProcessSummary(item.getAppName(), peak);
                                        restartStore.saveObject(newProcess, DataRequestType.PROCESSRESTARTLIST, 5);
                                        mapped.put(item.getAppName(), newProcess);
                                    }
                                    if (releasedByProcess.containsKey(item.getAppName())) {
                                        // remove makes sure each app's released amount is added
                                        // once, even if the scan lists the app twice.
                                        totalRestored += (float) releasedByProcess.remove(item.getAppName());
                                    }
                                }
                            }
                            // Amounts for apps that did not show up are discarded, so they can
                            // never count as restored.
                            releasedByProcess.clear();
                            temp.clear();
                            mapped.clear();
                            if (restored != null && !restored.isEmpty()) { //Update all with the restartcount
                                Iterator it = restored.iterator();
                                while (it.hasNext())
                                {
                                    ProcessSummary entry = (ProcessSummary)it.next();
                                    // Every previously stored entry is set to peak, including
                                    // entries whose stored count was lower.
                                    entry.setCount(peak);
                                }
                                restartStore.updateObjects(restored, DataRequestType.PROCESSRESTARTLIST, 5);
                                restored.clear();
                            }
                            // The service gets the same peak that was written to storage.
                            cpuService.setPssStandby(peak);

                        } else if (!DeviceUtils.waitWhileAlive(100, 25))
                            return;
                    }
                } else if (!DeviceUtils.waitWhileAlive(100, 25))
                    return;
            }
        }
    }

    /**
     * Clears the released map as well, so a later restore adds nothing from earlier closes.
     */
    public void resetTotals()
    {
        totalFreed = 0.0f;
        totalRestored = 0.0f;
        releasedByProcess.clear();
    }


    /**
     * Binds at most once per connection object. The task calls this on every pass, so after the
     * first call it does nothing until destroy nulls the connection.
     */
    final void bindCpuService()
    {
        if (serviceConnection == null) {
            serviceConnection = new CpuServiceConnection(this);
            // Bind to CpuUsageService
            Intent intent = new Intent(context, CPUUsageService.class);
            serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * While the service is paused, the list is kept so the paused view still has rows.
     */
    private void cancelTaskAndClear()
    {
        if (shortProcessTask != null)
            shortProcessTask.stop();
        if (processList != null && cpuService != null && !cpuService.isPaused())
            processList.clear();

    }
}
