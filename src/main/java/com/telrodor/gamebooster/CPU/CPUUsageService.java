package com.telrodor.gamebooster.CPU;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.telrodor.gamebooster.BatteryInfo;
import com.telrodor.gamebooster.GUI.ParcelableObject;
import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ParcelableProcessObject;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessSummary;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.MemInfoReader;
import com.telrodor.gamebooster.database.MemorySnapshot;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;
import com.telrodor.gamebooster.database.Stopwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CPUUsageService extends Service{

	public CPUUsageService() {
		context = this;
		stats = new CpuMonitor();
		dataStore = new SimpliDatabaseHelper(this);
		processListMap = new HashMap<>();
        processList = new ArrayList<>();
	}

	/**
	 * Binds the service and its database helper to the given context instead of the service
	 * itself.
	 */
	public CPUUsageService(Context _context) {
		context = _context;
		stats = new CpuMonitor();
		dataStore = new SimpliDatabaseHelper(context);
		processListMap = new HashMap<>();
        processList = new ArrayList<>();
	}
	
	/**
	 * The field initializer runs before either constructor body, so the binder holds this
	 * instance.
	 */
	private final IBinder binder = new CPUUsageBinder(this);
	private Context context = null;
	CpuMonitor stats = null;
	private SimpliDatabaseHelper dataStore = null;
	CPUUsageTask usageTask = null;
	CPUUsageTask autoboostTask = null;
	private boolean stopRequested = false;
	/**
	 * Reset method. Stops running work and empties the buffers, be sure to use with care.
	 */
	public void reset(){
		
		// Setting the stop flag first makes running loops in this class and in the monitor abort
		// before the buffers are emptied.
		setStopRequested(true);
		
		if (processListMap != null){
			processListMap.clear();
		}
		
		// processList is left alone while paused or while a pass is copying into it.
		if (processList != null && !isPaused() && !isStopping()){
			processList.clear();
		}

		if (stats != null){
			stats.clearProcesses();
		}
		
	}
	
	private HashMap<String, ProcessEntry> processListMap = null;
	
	private float batteryLevel = 0f;
	private long lastTime = 0;
	private float baseBatteryLevel = 0f;
	private long baseSampleTime = 0;
	private boolean takeCPUstats = true;


    
    @Override
    public void onCreate(){
	}
	
    ArrayList<ParcelableObject> processList = null;
    boolean isBusy = false;
    private boolean isFinished = false;
    
    boolean useLightMode = false;
    
    boolean checkRestartedList = true;
    boolean reloadAppLabels = true;
    boolean needTopUp = false;
    
    
    private boolean isPaused = false;
    private boolean isStopping = false;
    
    private volatile long memUsed = 0;
    private int memPeak = 0;
    
    private long restartedMem = 0;
    
    private int memoryPercent = 2;
	private int processCount = 0;
	private int processMaxCount = 0;

	long lastScanTime = 0;
	boolean scanScheduled = false;

	private long mLasttime = 0;
	private static Stopwatch mTimer = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	boolean postPoned = false;
    	
    	// check if autostart of the auto booster is disabled
		SharedPreferences pref = TelrodorApp.getContext().getSharedPreferences("PokemonBooster", Context.MODE_PRIVATE);
    	// If the autoboost key exists and is true, the autoboost check runs instead of the scan.
    	// If the key is false, or absent (then the setting is loaded from the database), the
    	// throttled scan runs.
    	if (pref.contains(KEY_AUTOBOOST)){
    		// autobooster enabled: run the Pokemon GO check instead of the scan
    		if (pref.getBoolean(KEY_AUTOBOOST, true)){
    			postPoned = true;
		    	checkPokemonGo();
    		}
    	} else {
    		// open the settings database
			SimpliDatabaseHelper settings = new SimpliDatabaseHelper(TelrodorApp.getContext());
			// create the table if not present
			settings.ensureTable(DataRequestType.MAINTABLE, 5);
			// Load existing data if available
			settings.queryAll(new AutoBoostListener(this), DataRequestType.MAINTABLE, 5);
    	}
    	
    	if (!postPoned){
	    	long currentTime = System.currentTimeMillis();
	    	// Scans from the start command run at most once every 600000 ms (10 minutes). The
	    	// timestamp is taken before the busy check, so a call that finds a scan running still
	    	// uses up the window.
	    	if (mLasttime == 0 || currentTime - mLasttime > 600000){
	    		mLasttime = currentTime;
			    if (!isBusy){
			    	if (usageTask == null){
			    		usageTask = new CPUUsageTask(this, CPUTaskType.UPDATECPUUSAGE);
			    	} else {
			    		usageTask.setTaskType(CPUTaskType.UPDATECPUUSAGE);
			    	}
			    	usageTask.start(null);
			    }
	    	}
    	}
		// START_STICKY lets the system recreate the service after killing it.
		return Service.START_STICKY;
	}

    private NotificationManager mNM = null;
    private NotificationCompat.Builder mBuilder = null;
	
	private static final String KEY_AUTOBOOST = "isAutoBoost";
	/**
	 * Milliseconds added to the current time for the first alarm.
	 */
	private static final long STARTUP_DELAY = 25;


    @Override
    public void onDestroy() {
    	
    	reset();
    	
    }
    
    
	@Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

	public static void scheduleFirstRun(Context context) {
        scheduleAlarm(context, System.currentTimeMillis() + STARTUP_DELAY);
	}
	
	public static void  scheduleNextRun(Context context) {
        scheduleAlarm(context, System.currentTimeMillis() + 60 * 1000);
    }

	/**
	 * Resets the shared timer.
	 */
	public void requestRefresh(){
        if (mTimer != null){
            mTimer.reset();
        }
	}
	
	/**
	 * Posts a ram-only scan unless a scan is already running.
	 * @return true if the task got posted
	 */
	public boolean runRamOnly(){
		boolean success = false;
	    if (!isBusy){
	    	if (usageTask == null){
	    		usageTask = new CPUUsageTask(this, CPUTaskType.INAPPGETRAMONLY);
	    	} else {
	    		usageTask.setTaskType(CPUTaskType.INAPPGETRAMONLY);
	    	}
	    	success = usageTask.start(null);
	    }
		return success;
	}

	/**
	 * Requests a full scan
	 * @return true if the task got posted
	 */
	public boolean runFullScan(){
		boolean success = false;
	    if (!isBusy){
	    	if (usageTask == null){
	    		usageTask = new CPUUsageTask(this, CPUTaskType.GETALLDATA);
	    	} else {
	    		usageTask.setTaskType(CPUTaskType.GETALLDATA);
	    	}
	    	success = usageTask.start(null);
	    }
		return success;
	}

	/**
	 * forces a new scanning session by cancelling the current task first, then posts a full scan.
	 * @return true if the task got posted
	 */
	public boolean runFullScanFresh(){
		boolean success = false;
	    if (!isBusy){
	    	if (usageTask == null){
	    		usageTask = new CPUUsageTask(this, CPUTaskType.GETALLDATA);
	    	} else {
	    		usageTask.setTaskType(CPUTaskType.GETALLDATA);
	    	}
	    	// Cancel any task that might exist
	    	usageTask.stop();

			this.isFinished = false;
	    	success = usageTask.start(null);
	    }
		return success;
	}
	
	public void resetUsage(){
		memUsed = 0;
		memoryPercent = 0;
	}
	
	public boolean isFinished(){
		return this.isFinished;
	}
	
    public boolean isPaused() {
		return this.isPaused;
	}

	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}

    
    public boolean isStopping() {
		return this.isStopping;
	}

	public void setStopping(boolean isStopping) {
		this.isStopping = isStopping;
	}

	public ArrayList<ParcelableObject> getProcessList(){
		return this.processList;
	}

	/**
	 * Reading the count also records it in processMaxCount when positive.
	 */
	public int getProcessCount(){
		if (processCount > 0){
			processMaxCount = processCount;
		}
		return this.processCount;
	}
	
	private int pssStandby = 0;
	/**
	 * Loads the standby value from the restart list once, and keeps it at least as high as the peak.
	 * @return the standby pss
	 */
	public int getPssStandby(){
		// The stored value is read only while pssStandby is 0, and only the first restart-list row
		// counts. After that it only rises, to memPeak.
		if (context != null && pssStandby == 0){
			
			if (dataStore == null){
				dataStore = new SimpliDatabaseHelper(context);
			}

			ArrayList temp = dataStore.loadAll(DataRequestType.PROCESSRESTARTLIST, 5);
			if (temp != null && !temp.isEmpty()){
				ProcessSummary restartObj = (ProcessSummary)temp.get(0);
				if (restartObj.getCount() > pssStandby){
					pssStandby = restartObj.getCount();
				}
				temp.clear();
			}

		}
		// return the higher of the two
		if (memPeak > pssStandby){
			pssStandby = memPeak;
		}
		return pssStandby;
	}

    /**
     * Reading the total also sets memPeak to it when positive. The cast truncates values above
     * Integer.MAX_VALUE bytes.
     */
    public long getTotalPss() {
		if (memUsed > 0){
			memPeak = (int) memUsed;
		}
		return memUsed;
	}
	
	public int getPeakPss(){
		return this.memPeak;
	}
	
	public int getMemoryPercent(){
		return this.memoryPercent;
	}
	
	/**
	 * Refreshes the cpu table. Rows already stored get new ticks and usage and are updated in one
	 * batch, while unknown processes are inserted at once. refreshCpuGlobals runs before the loop
	 * because every row is stamped with its batteryLevel and lastTime.
	 */
	public void updateProcessData(){
		CpuStats currentStats = refreshCurrentStats();
        ArrayList<ProcessEntry> newList = collectProcessEntries();
        ArrayList<ProcessEntry> updateList = null;
        
        refreshCpuGlobals();

		if (updateList == null){
			updateList = new ArrayList<>();
		}

        for (ProcessEntry pe : newList){
        	
        	// early abort
        	if (this.stopRequested){
        		break;
        	}
        	
    		// check if we have a similar entry already
    		ProcessEntry buffered = dataStore.loadCpuDataByName(pe.getName(), 5);
    		if (buffered != null){
    			// add it to be updated
    			buffered.setCpuPercent(batteryLevel);
    			buffered.setLastTime(this.lastTime);
    			CpuStats pes = pe.getStats();
    			if (pes != null){
    				CpuStats buffs = buffered.getStats();
    				if (buffs != null){
	    				buffs.setCurrentTime(pes.getCurrentTime());
	    				buffs.setTotalTicks(pes.getTotalTicks());
	    				buffs.computeUsage(currentStats.getTotalTicks());
	    				buffs.updateAvgUsage();
	    				buffs.updateSmoothedUsage();
	    				buffs.takeSnapshot();
    				}
    			}
    			
    			updateList.add(buffered);

    		} else {
    			// add it to the cpu table
    			pe.setCpuPercent(batteryLevel);
    			pe.setLastTime(this.lastTime);
    			CpuStats pes = pe.getStats();
    			if (currentStats != null && pes != null){
    				pes.takeSnapshot();
    				pes.setPrevIdleTicks(currentStats.getTotalTicks());
    			}
    			// create table otherwise any update would fail.
            	dataStore.ensureTable(DataRequestType.CPUDATA, 5);
    			dataStore.saveObject(pe, DataRequestType.CPUDATA, 5);
    		}
        }
        
        // see if we had any updates for existing processes
        if (updateList != null){
        	if (updateList.size() > 0){
            	dataStore.updateObjects(updateList, DataRequestType.CPUDATA, 5);
        	}
        	updateList = null;
        }

		// run a last time thru the table to catch any stragglers
		ArrayList<ProcessEntry> storedEntries = null;
		storedEntries = (ArrayList<ProcessEntry>) dataStore.loadAll(DataRequestType.CPUDATA, 5);
		if (storedEntries != null && storedEntries.size() > 0){
			boolean isDirty = false;
			for (ProcessEntry pe : storedEntries){
				if (pe.getLastTime() != this.lastTime){
					pe.setCpuPercent(batteryLevel);
					pe.setLastTime(this.lastTime);
					if (!isDirty){
						isDirty = true;
					}
				}
			}
			if (isDirty == true){
				dataStore.updateObjects(storedEntries, DataRequestType.CPUDATA, 5);
			}
			// cleanup
			storedEntries.clear();
		}

		// cleanup
		newList.clear();

	}

	/**
	 * Rebuilds the name map from the cpu table and sums the accumulated ticks as the denominator
	 * for getProcessCpuPercent. The first row per name wins; later duplicates and their ticks are
	 * skipped. A stop request returns with a partial map.
	 */
	public void buildProcessMap(){

		this.measuredTicks = 0;
		this.baseBatteryLevel = 0f;
		this.baseSampleTime = 0;

		processListMap.clear();

		// Quickly populate a temporal and non-parcelable buffer ArrayList
		ArrayList<ProcessEntry> prep = (ArrayList<ProcessEntry>) dataStore.loadAll(DataRequestType.CPUDATA, 5);
		if (prep != null){
			for (ProcessEntry obj : prep){
				
				if (this.stopRequested){
					return;
				}
				
				if (processListMap.containsKey(obj.getName())){
					continue;
				} else {
					
					CpuStats stats = obj.getStats();
					if (stats != null){
						this.measuredTicks += stats.getAccumulatedTicks();
					}
					
					processListMap.put(obj.getName(), obj);
					// get the lowest/earliest measurement possible
					if (this.baseBatteryLevel == 0f && this.baseSampleTime == 0L && obj.getCpuPercent() > 0 && obj.getLastTime() > 0){
						this.baseBatteryLevel = obj.getCpuPercent();
						this.baseSampleTime = obj.getLastTime();
					}
				}
				
			}
		}
		
	}
	
	public boolean isStatsEnabled(){
		return this.takeCPUstats;
	}
	
	public float getBatteryLevel(){
		return batteryLevel;
	}
	
	public long getLastSampleTime(){
		return this.lastTime;
	}

	public float getBaseBatteryLevel(){
		return baseBatteryLevel;
	}

	public long getBaseTime(){
		return baseSampleTime;
	}

	public float getProcessCpuPercent(String processName){
		float processUsage = 0f;

		refreshCpuGlobals();
		
		if (processListMap.size() == 0){
			buildProcessMap();
		}

		// -1 when no ticks were measured
		if (measuredTicks <= 0){
			return -1;
		}
		
		if (processListMap.containsKey(processName)) {
			ProcessEntry obj = processListMap.get(processName);
			if (obj != null){
				CpuStats stats = obj.getStats();
				if (stats != null){
					processUsage = stats.getAccumulatedTicks() * 100f / measuredTicks;
					if (processUsage < 0){
						processUsage = 0;
					}
				}
			}
		}

		return processUsage;
	}

	public void setPssStandby(int standby) {
		pssStandby = standby;
	}

	/**
	 * Request code 0 with the same Intent matches any earlier alarm, so each call replaces the
	 * previous schedule rather than adding one. RTC does not wake the device, and the repeat every
	 * 20 seconds is inexact.
	 */
	private static void scheduleAlarm(Context context, long time) {
		//create a PendingIntent.  This is what actually gets executed
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, new
	            Intent(context, CPUUsageService.class), 0);

		//get a reference to the system alarm manager and set it
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC, time, 20000, pendingIntent);
	}
	
	private long measuredTicks = 0;	

	private void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
		if (stats != null){
			// propagate to the stats resource as well
			stats.setCancelled(stopRequested);
		}
	}
	
	private float getCpuPercent(String name) {
		float result = 0f;
		
		if (processListMap.size() == 0){
			buildProcessMap();
		}
		
		if (processListMap != null && processListMap.containsKey(name)){
			ProcessEntry processObj = processListMap.get(name);
			if (processObj != null){
				
				CpuStats stats = processObj.getStats();
				if (stats != null){
					float procUsage = stats.getUsagePercent();
					float globalUsage = stats.getUsagePerMinute();
					// Both values must be positive, otherwise the result stays 0. Example: 2 of 8
					// gives 25.
					if (procUsage > 0 && globalUsage > 0){
						result = 100 * procUsage / globalUsage;
					}
				}

			}
		}
		
		return result;
	}

	
	/**
	 * Like updateProcessData, but accumulates ticks instead of taking a snapshot and writes no
	 * batteryLevel. While charging, stored rows seen in this pass get its lastTime and all other
	 * rows lastTime 0.
	 */
	private void refreshTopTalkers() {
		CpuStats currentStats = refreshCurrentStats();
        ArrayList<ProcessEntry> newList = collectProcessEntries();

        refreshCpuGlobals();

		ArrayList<ProcessEntry> updateList = null;

        for (ProcessEntry pe : newList){
        	
        	// early abort
        	if (this.stopRequested){
        		break;
        	}

    		// check if we have a similar entry already
    		ProcessEntry buffered = dataStore.loadCpuDataByName(pe.getName(), 5);
    		if (buffered != null){
    			// add it to be updated
    			CpuStats pes = pe.getStats();
    			if (pes != null){
    				CpuStats buffs = buffered.getStats();
    				if (buffs != null){
	    				buffs.setCurrentTime(pes.getCurrentTime());
	    				buffs.setTotalTicks(pes.getTotalTicks());
	    				buffs.computeUsage(currentStats.getTotalTicks());
	    				buffs.updateAvgUsage();
	    				buffs.updateSmoothedUsage();
	    				buffs.accumulateTicks();
    				}
    			}
    			
    			if (takeCPUstats){
    				buffered.setLastTime(this.lastTime);
    			}

    			if (updateList == null){
    				updateList = new ArrayList<>();
    			}
    			
    			updateList.add(buffered);

    		} else {
    			// add it to the cpu table
    			CpuStats pes = pe.getStats();
    			if (currentStats != null && pes != null){
    				pes.setPrevIdleTicks(currentStats.getTotalTicks());
    			}
    			// create table otherwise any update would fail.
            	dataStore.ensureTable(DataRequestType.CPUDATA, 5);
    			dataStore.saveObject(pe, DataRequestType.CPUDATA, 5);
    		}
    		
        }

        // see if we had any updates.
        if (updateList != null){
            dataStore.updateObjects(updateList, DataRequestType.CPUDATA, 5);
        }
        
		// run a last time thru the table to catch any stragglers
		if (takeCPUstats){
			ArrayList<ProcessEntry> storedEntries = null;
			storedEntries = (ArrayList<ProcessEntry>) dataStore.loadAll(DataRequestType.CPUDATA, 5);
			if (storedEntries != null && storedEntries.size() > 0){
				boolean isDirty = false;
				for (ProcessEntry pe : storedEntries){
					if (pe.getLastTime() != this.lastTime){
						pe.setLastTime(0);
						if (!isDirty){
							isDirty = true;
						}
					}
				}
	
				if (isDirty == true){
					dataStore.updateObjects(storedEntries, DataRequestType.CPUDATA, 5);
				}
				// cleanup
				storedEntries.clear();
			}
		}

		// cleanup
		newList.clear();

	}

	
    private List<ProcessRow> fetchRunningProcesses(boolean readData) {
    	
    	// select which data the monitor loads before reading its process list
    	if (readData){
    		stats.loadCpuInfo(0);
    	} else {
    		stats.loadCpuInfo(3);
    	}

        return stats.getProcesses();
    }

    
    /**
     * Builds one entry with fresh cpu ticks per process name reported by the monitor.
	 * @return the collected entries
	 */
	private ArrayList<ProcessEntry> collectProcessEntries() {
		HashMap<String, ProcessEntry> tempProcesses = new HashMap<>();
        
        HashMap<String, Long> processRecords = stats.getProcessCpuTimes(context);
        for (String key : processRecords.keySet()){
    		
    		// early abort
    		if (this.stopRequested){
    			break;
    		}

    		ProcessEntry pe = new ProcessEntry();
    		// create a stats object to hold our cpuInfo
    		CpuStats es = new CpuStats();
    		// Zero or negative tick counts leave the stats at their default.
    		long totalTicks = processRecords.get(key);
    		if (totalTicks > 0){
    			es.setTotalTicks(totalTicks);
    		}
    		es.setCurrentTime(System.currentTimeMillis());
    		
    		// associate stats obj
    		pe.setName(key);
			pe.setStats(es);

            // map/filter them
            if (!tempProcesses.containsKey(key)){
            	tempProcesses.put(key, pe);
            } 
        }
        processRecords.clear();
        
        ArrayList<ProcessEntry> returnList = new ArrayList<>();
        // The order is that of the HashMap, so it can differ between calls.
        returnList.addAll(tempProcesses.values());
        tempProcesses.clear();

        return returnList;
    }

	
	
	/**
	 * batteryLevel holds the battery percentage, and stats are enabled only while charging.
	 */
	private void refreshCpuGlobals() {
		this.batteryLevel = 0;

		BatteryInfo batteryInfo = new BatteryInfo(TelrodorApp.getContext());
		if (batteryInfo != null){
			this.batteryLevel = batteryInfo.getBatteryPercent();
			this.takeCPUstats = batteryInfo.isCharging();
		}
		
		this.lastTime = System.currentTimeMillis();

	}
	
	private CpuStats refreshCurrentStats(){
		CpuStats currentStats = stats.buildCpuStats();
		if (currentStats == null){
			currentStats = new CpuStats();
		}
		
		return currentStats;
	}

	final void sampleRunningApps(){
    	// first check if we're not busy and never posted before
    	if (isBusy){
    		return;
    	}else {
    		isBusy = true;
    	}
    	
    	// light mode only refreshes the cpu table
    	if (useLightMode == true){
    		// Light mode returns without touching isFinished or the process list.
    		refreshTopTalkers();
    		this.isBusy = false;
    		return;
    	}

        ArrayList<ParcelableProcessObject> locList = null;
        HashMap<String, ProcessSummary> restartList = null;

		// Check if we have a context yet
    	if (context == null){
    		isBusy = false;
    		return;
    	}

    	// Get our hooks to the system
     	final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	if (am == null){
    		this.isBusy = false;
    		return;
    	}
    	
    	// Create an empty list in which we will place all found processes
        locList = new ArrayList<>();
        long restartMem = 0;

        // check if we're collecting restarted ram as well
    	if (checkRestartedList){
    		// Load the restarted list so we can pick some data from all running processes
			if (dataStore == null){
				dataStore = new SimpliDatabaseHelper(context);
			}
			List restartObjList = dataStore.loadAll(DataRequestType.PROCESSRESTARTLIST, 5);
			if (restartObjList != null && !restartObjList.isEmpty()){
				ProcessSummary restartObj = null;
				// copy it into a hashmap
				restartList = new HashMap<>();
				for (Object ro : restartObjList){
					restartObj = (ProcessSummary)ro;
					restartList.put(restartObj.getLabel(), restartObj);
				}

				// cleanup
				restartObjList.clear();
			}
    	}

		// when we arrive from the appstate, we MUST check if we trigger a cpu data reload.
    	if (needTopUp == true){
    		// refresh the cpu table
    		refreshTopTalkers();
    		// Build the standardized list
    		buildProcessMap();
    	}

 		// summed pss of all listed processes
 		long totalMemUsed = 0;
 		
    	PackageManager pm = context.getPackageManager();
        if (pm != null){
        	try {

        		List<ActivityManager.RunningAppProcessInfo> procList = null;

        		// fall back to the monitor's process list when the system reports too few processes
                procList = am.getRunningAppProcesses();
                // When the system reports fewer than two processes, the monitor's rows are turned
                // into RunningAppProcessInfo entries with only pid and name set.
                if (procList == null || procList.size() < 2){
                	if (procList == null){
                		procList = new ArrayList<>();
                	}
                	List<ProcessRow> altProcList = fetchRunningProcesses(true);
                	for (ProcessRow pr : altProcList){
                		// create a processinfo structure from the monitor's data
                		ActivityManager.RunningAppProcessInfo procInfo = new ActivityManager.RunningAppProcessInfo();
                		procInfo.pid = pr.getPid();
                		procInfo.processName = pr.getName();
                		procList.add(procInfo);
                	}
                }

        		if (procList != null){

        			String packageName = context.getPackageName();
        			if (packageName == null){
        				packageName = "";
        			}
        			
            		for (ActivityManager.RunningAppProcessInfo entry : procList){
            			
                        // skip ourselves and the games and boosters that must not be listed
            			if (packageName.equals(entry.processName)
            					|| entry.processName.contains("pokemon")
            					|| entry.processName.contains("pok\u00e9mon")
            					|| entry.processName.contains("shadoweinhorn")
            					|| entry.processName.contains("gochat")
            					|| entry.processName.contains("telrodor")
            					|| entry.processName.contains("nero.tuneitup")
            					|| entry.processName.contains("fsecure.booster")
            					|| entry.processName.contains("fsecure.ms.safe")){
                 			continue;
                        }
          
                        // see if we have this process already as a parcelable instance
                 		ParcelableProcessObject buffer = findProcess(entry.processName);
                 		if (buffer == null){
                 			// mark as parcelable
                 			buffer = new ParcelableProcessObject(entry.processName, null, false, true);
                 			// assign values to it.
                 			buffer.setAppName(entry.processName);
                 			buffer.setProcessId(entry.pid);
                 			buffer.setBatteryPercent(0.0f);
                 			buffer.setMemoryBytes(0.0f);
                 			buffer.setCpuPercent(0.0f);
                 		}
                 		
                 		// A negative rank marks an object whose label was not loaded yet; the rank
                 		// is then set to the process uid. The app name, which is the process name,
                 		// is used as the package name. When no package matches, the title stays
                 		// the process name.
                 		if (this.reloadAppLabels && buffer.getRank() < 0){
							ApplicationInfo ai = null;
                     		CharSequence cs = "";
						 			try {
										ai = pm.getApplicationInfo(buffer.getAppName(), PackageManager.GET_META_DATA);
										cs = pm.getApplicationLabel(ai);
							 		} catch (final PackageManager.NameNotFoundException e) {
							 			buffer.setTitle(buffer.getAppName());
							 			cs = null;
							 		}
						 			if (cs != null){
						 				buffer.setTitle(cs.toString());
						 			}
                     			
	                     		// do not forget to add our rank
	                 			buffer.setRank(entry.uid);
                     	}
                      
	             		// PSS is summed for every listed process. The part belonging to apps on
	             		// the restart list, matched by app name against the stored labels, goes
	             		// into restartMem and is subtracted later in the percentage.
	             		if (this.checkRestartedList){
	             			// Start with assigning our consumed PSS
	         				int procPSS = getProcessPss(am, buffer.getProcessId(), buffer.getAppName());
	         				
	             			buffer.setMemoryBytes(procPSS);
	             			totalMemUsed += buffer.getMemoryBytes();
	             			
	             			// check if we need to add this process to our mem-usage
	 						if (restartList != null && restartList.containsKey(buffer.getAppName())){
	 							restartMem += buffer.getMemoryBytes();
			         		}
	             		}
                         
                 		if (this.needTopUp){
                 			float cpuPC = getCpuPercent(buffer.getAppName());
                 			buffer.setCpuPercent(cpuPC);
                 			// only fill in the battery value when it's missing
                 			if (buffer.getBatteryPercent() < 0 || (buffer.getBatteryPercent() <= 0 && buffer.getCpuPercent() > 0)){
                 				float procUsage = getProcessCpuPercent(buffer.getAppName());
                 				buffer.setBatteryPercent(procUsage);
                         	 }
                         } else if (!this.needTopUp && buffer.getBatteryPercent() < 0){
                         		// show '-' instead of a value
                         		buffer.setBatteryValue("-");
                         }
                        
                         // fall back to the process name when no label was found
                         if (buffer.getTitle().isEmpty()){
                         		buffer.setTitle(buffer.getAppName());
                         }
                    	
                    	locList.add(buffer);
            		}
            	
        		}
        			
        		procList.clear();

            }
            catch (RuntimeException e){
            	e.printStackTrace();
            }        
        }

        // cleanup
        if (restartList != null && restartList.size() > 0){
	        restartList.clear();
        }
        
   		restartedMem = restartMem;

        ArrayList<ParcelableObject> targetList;

        // The fresh list is copied into processList only when not paused. isStopping marks a copy
        // in progress: a second pass waits for it, and reset leaves the list alone meanwhile. If
        // the wait fails, the pass ends as finished without touching the list.
        if (!this.isPaused()){
        	// wait while another thread refreshes the list, abort when the wait fails
        	while (this.isStopping()){
        		if (!DeviceUtils.waitWhileAlive(50, 25)){
        			this.isBusy = false;
        			this.isFinished = true;
        			return;
        		}
        	}
    		targetList = processList;
    		if (targetList != null){
        		// flag we're about to refresh our own list
    			setStopping(true);

        		// reset our buffer
        		targetList.clear();
        		for (ParcelableObject so : locList){
        			// check to see if some thread wants to go foreground
        			if (isPaused()){
        				break;
        			}
        			// if not, add the next item
        			targetList.add(so);
        		}
        		// Set our processCount variable
        		processCount = targetList.size();
        		
        		if (this.processMaxCount == 0){
        			this.processMaxCount = processCount;
        		}
        		
        		// reset stopping
        		setStopping(false);
        	}
        }
        
        locList.clear();
    	
        // update our memory readings only if we have something meaningful
    	if (memPeak == 0){
        	if (memUsed > 0){
        		memPeak = (int)memUsed;
    		}
    	}
    	
    	// counter check
 		if (memUsed != totalMemUsed){
	    	memUsed = totalMemUsed;
	    	
			int standby = getPssStandby();
			if (standby <= 0){
				standby = (int) totalMemUsed;
			}
            // Worked example in MB: totalMemUsed 800, restartedMem 200 and standby 1000 give
            // overallUsage 100 * 600 / 800 = 75. With 2048 total that becomes 75 * 0.39 = 29.3,
            // times the 2 GB scale of about 1.86, which rounds to 54. The division is in float, so
            // a zero standbyFactor yields an infinite or NaN percentage. Positive infinity is
            // clamped to 100 below, and NaN rounds to 0.
            long standbyFactor = standby - restartedMem;
            float overallUsage = 100f * (totalMemUsed - restartedMem) / standbyFactor;
            long totalMem = getTotalMemory(this);
            // totalMemUsed / totalMem is the share of physical RAM held by the listed processes. A
            // totalMem of 0 makes it infinite or NaN.
            float percentageSystemMemInUse = overallUsage * (float)(totalMemUsed / (double)totalMem);
            // scale the result by the device's total memory
            percentageSystemMemInUse *= getMemoryScaleFactor(totalMem);

			percentageSystemMemInUse = percentageSystemMemInUse > 100 ? 100 : percentageSystemMemInUse;
			memoryPercent = Math.round(percentageSystemMemInUse);
		}

		this.isBusy = false;
		this.isFinished = true;

    	// update all our data on refresh
    	refreshUsage();
    }


	private static int getProcessPss(ActivityManager aManager, int processId, String processName) {
		int result = 0;
		
		Debug.MemoryInfo[] infoList = aManager.getProcessMemoryInfo(new int[] { processId });
		if (infoList != null && infoList.length > 0){
			// Flush first entry
			Debug.MemoryInfo info = infoList[0];
			if (info != null){
				// getTotalPss reports kilobytes, so the result is in bytes. The int product wraps
				// once a process exceeds 2097151 kB.
				result = info.getTotalPss() * 1024;
			}
		}
		
		return result;
	}

	private static long getTotalMemory(Context context) {
		
		long totalMem = 0;
		// read /proc data before API level 16
		if (Build.VERSION.SDK_INT <= 15){
			MemorySnapshot memInfo = MemInfoReader.readMemInfo();
			if (memInfo != null){
				totalMem = memInfo.totalMemory;
			}
		} else {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		    activityManager.getMemoryInfo(mi);
		    totalMem = mi.totalMem;
		}
		
		return totalMem;
	}

	/**
	 * Maps total device RAM to a multiplier for the memory percentage. At or below 512 MB it
	 * returns 3.5, and at or above 4 GB it returns 2. In between it is 1 + 1.5 * totalMem / 3584
	 * MB, so 2 GB gives about 1.86, 1 GB about 1.43, and just above 512 MB about 1.21.
	 */
	private static float getMemoryScaleFactor(long totalMem) {
		float DEFAULTSCALE = 2.50f;
		long SCALESTATIC = 512L * 1024 * 1024;			// 1/2 GB RAM
		long SCALEMAX = 4096L * 1024 * 1024;
		float scale = 0;
		if (totalMem <= SCALESTATIC){
			scale = DEFAULTSCALE;
		} else if (totalMem >= SCALEMAX){
			scale = 1;
		} else {
			// apply a transform here
			float factor = DEFAULTSCALE - 1;
			long maxScaleRange = SCALEMAX - SCALESTATIC;
			scale = (float) ((double) factor * totalMem / maxScaleRange);
		}
			
		// offset the scale by one
		scale++;
		
		return scale;
	}

	/**
	 * Finds a process object in the current process list.
	 * @param name the name of the processobject to search for
	 * @return Object instance or null
	 */
	private ParcelableProcessObject findProcess(String name){
		for (ParcelableObject obj : processList){
			if (((ParcelableProcessObject)obj).getAppName().equals(name)){
				return (ParcelableProcessObject)obj;
			}
		}

		return null;
	}

	private void refreshUsage(){
		// mTimer is static, so all instances share one stopwatch; each finished pass restarts it.
		if (mTimer == null){
			mTimer = new Stopwatch();
		}
		
		mTimer.start();
	}

    final void checkPokemonGo(){
     	// Do not post our task more than once
    	if (autoboostTask == null){
    		autoboostTask = new CPUUsageTask(this, CPUTaskType.CHECKFORPOKEMONGO);
    	}
    	autoboostTask.start(null);

    }
    
    

}
