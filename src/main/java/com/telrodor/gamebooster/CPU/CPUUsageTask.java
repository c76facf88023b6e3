/*
 * Runs one sampling or boosting step against a shared CPUUsageService, picked by the task type
 * that BackgroundTask holds as its integer state. The four sampling types set the service's flags
 * reloadAppLabels, needTopUp and checkRestartedList, then call sampleRunningApps, and they are
 * skipped while the service reports isBusy. CHECKFORPOKEMONGO watches one package in the
 * foreground. On a new sighting it kills the background processes in the service's process list,
 * takes the freed memory as the drop in total PSS, and posts a notification. State that lasts
 * across runs lives in the service, so one task object can be reused through setTaskType.
 */
package com.telrodor.gamebooster.CPU;

import android.content.SharedPreferences;

import com.telrodor.gamebooster.GUI.BaseActivity;
import com.telrodor.gamebooster.GUI.ParcelableObject;
import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.MainActivity;
import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ParcelableProcessObject;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessBoosterController;
import com.telrodor.gamebooster.database.BackgroundTask;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.SizeFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CPUUsageTask
        extends BackgroundTask {
    /**
     * The service whose flags, process list and scan state every run reads and writes.
     */
    final CPUUsageService service;

    public CPUUsageTask(CPUUsageService service, CPUTaskType taskType)
    {
        // runTask maps this ordinal back with values()[getState()], so the state must stay a valid
        // ordinal or that lookup throws ArrayIndexOutOfBoundsException.
        super(taskType.ordinal());
        this.service = service;
    }

    public void setTaskType(CPUTaskType taskType)
    {
        // Changes what the same task object does on its next run.
        super.setState(taskType.ordinal());
    }

    @Override
    public void runTask()
    {
        // A cancelled task leaves the service untouched.
        if (!isCancelled())
        {
            CPUTaskType taskType = CPUTaskType.values()[getState()];
            // The busy check covers only the sampling switch. CHECKFORPOKEMONGO has no case here
            // and is handled below whether or not the service is busy.
            if (!this.service.isBusy) {
                switch (taskType)
                {
                    case UPDATECPUUSAGE:
                        // useLightMode is on only for this one sample. The other three flags keep
                        // whatever the previous task type left in them.
                        this.service.useLightMode = true;
                        this.service.sampleRunningApps();
                        this.service.useLightMode = false;
                        break;
                    // The three sampling types differ only in the flags: GETALLDATA sets all
                    // three, GETRAMONLY skips the top-up, and INAPPGETRAMONLY keeps only the
                    // restarted-list check.
                    case GETALLDATA:
                        this.service.reloadAppLabels = true;
                        this.service.needTopUp = true;
                        this.service.checkRestartedList = true;
                        this.service.sampleRunningApps();
                        break;
                    case GETRAMONLY:
                        this.service.reloadAppLabels = true;
                        this.service.needTopUp = false;
                        this.service.checkRestartedList = true;
                        this.service.sampleRunningApps();
                        break;
                    case INAPPGETRAMONLY:
                        this.service.reloadAppLabels = false;
                        this.service.needTopUp = false;
                        this.service.checkRestartedList = true;
                        this.service.sampleRunningApps();
                        break;
                }
            }
            // Boosts once per launch of the watched package. scanScheduled and lastScanTime track whether
            // this launch was already handled.
            if (taskType == CPUTaskType.CHECKFORPOKEMONGO)
            {
                // With stats null, neither branch runs and the scan state is left as it was.
                if ((this.service.stats != null) && (this.service.stats.isAppForeground("com.nianticlabs.pokemongo")))
                {
                    // Each sighting restarts the absence timer from zero.
                    this.service.lastScanTime = 0L;
                    // A true scanScheduled means this launch was already boosted or skipped.
                    if (!this.service.scanScheduled)
                    {
                        this.service.scanScheduled = true;
                        // Mode 0 is Context.MODE_PRIVATE.
                        SharedPreferences preferences = TelrodorApp.getContext().getSharedPreferences("PokemonBooster", 0);
                        // A set isCleaned flag is consumed and skips exactly one boost. scanScheduled
                        // stays true, so no boost follows until the app has been gone for five
                        // minutes.
                        if (preferences.getBoolean("isCleaned", false))
                        {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("isCleaned", false);
                            // commit writes at once, so the flag is cleared before the next alarm
                            // reads it.
                            editor.commit();
                        }
                        else
                        {
                            this.service.reloadAppLabels = false;
                            this.service.needTopUp = false;
                            this.service.checkRestartedList = true;
                            // A scan that the same alarm started must end first, or its busy flag
                            // makes this sample return at once and nothing is closed.
                            while (this.service.usageTask != null && !this.service.usageTask.isFinished()
                                    && DeviceUtils.waitWhileAlive(50, 25)) {
                            }
                            this.service.sampleRunningApps();
                            // Baseline taken before any process is killed.
                            long curTotalPss = this.service.getTotalPss();
                            int killed = 0;
                            // Iterates a snapshot of processList. Each entry is cast to
                            // ParcelableProcessObject, so any other type throws
                            // ClassCastException.
                            List<ParcelableObject> apps = new ArrayList<>(this.service.processList);
                            Iterator<ParcelableObject> iterator = apps.iterator();
                            while (iterator.hasNext())
                            {
                                ParcelableProcessObject app = ((ParcelableProcessObject)iterator.next());
                                // Only background entries are killed. killed counts kill calls,
                                // not confirmed process deaths.
                                if (app.isBackground()) {
                                    ProcessBoosterController.killProcess(app.getProcessId(), app.getAppName());
                                    killed++;
                                }
                            }
                            BaseActivity.trackEventIfActive(true, "SystemBooster", "Background_Boost_PokemonGO", "Open_PokemonGO");
                            this.service.sampleRunningApps();
                            // Freed amount is before minus after. For example, 500000 before and
                            // 420000 after gives 80000, while a rise gives a negative value.
                            curTotalPss = curTotalPss - this.service.getTotalPss();
                            // Both freed memory and at least one kill are needed for the result
                            // text. Otherwise the notification carries "greenMode".
                            if ((curTotalPss > 0L) && (killed > 0))
                            {
                                String mem = new SizeFormatter(curTotalPss, 1, 1024).getFormatted();
                                String text;
                                // One kill uses the singular string with only the size. More kills
                                // use the plural string with the count and the size.
                                if (killed == 1) {
                                    text = String.format(this.service.getResources().getString(R.string.textView_overhead_result1), new Object[] { mem });
                                } else
                                    text = String.format(this.service.getResources().getString(R.string.textView_overhead_result2), new Object[] { Integer.toString(killed), mem });
                                MainActivity.showNotification(this.service.getResources().getString(R.string.app_name), this.service.getResources().getString(R.string.textView_overhead_state1), text);
                            }
                            else
                            {
                                MainActivity.showNotification(this.service.getResources().getString(R.string.app_name), this.service.getResources().getString(R.string.textView_overhead_state1), "greenMode");
                            }
                        }
                    }
                }
                else if ((this.service.stats != null) && (!this.service.stats.isAppForeground("com.nianticlabs.pokemongo")))
                {
                    // The first miss stamps the time. After 5*60*1000 = 300000 ms of absence,
                    // scanScheduled clears and the next launch boosts again. A sighting in between
                    // resets lastScanTime to 0.
                    if (this.service.lastScanTime == 0L)
                    {
                        this.service.lastScanTime = System.currentTimeMillis();
                    }
                    else if (System.currentTimeMillis() - this.service.lastScanTime >= 5*60*1000)
                    {
                        this.service.lastScanTime = 0L;
                        this.service.scanScheduled = false;
                    }
                }
            }
        }
    }
}
