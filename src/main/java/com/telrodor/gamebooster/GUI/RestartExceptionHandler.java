package com.telrodor.gamebooster.GUI;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telrodor.gamebooster.PackageChangeReceiver;
import com.telrodor.gamebooster.database.DeviceUtils;

/**
 * Restarts the app after a crash at most once per 30 minutes. The process always ends through
 * System.exit(0). The wrapped default handler is kept but not called here.
 */
class RestartExceptionHandler implements Thread.UncaughtExceptionHandler {
	final BaseActivity owner; 
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public RestartExceptionHandler(BaseActivity owner, Thread.UncaughtExceptionHandler defaultHandler) {
		this.owner = owner;
		// A handler of an earlier activity is not kept: its own wrapped handler is taken instead.
		this.defaultHandler = defaultHandler instanceof RestartExceptionHandler ? ((RestartExceptionHandler) defaultHandler).defaultHandler : defaultHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		boolean quit = true;
		
		if (this.owner.activity != null) {
			DeviceUtils.refreshMainEntry(this.owner.activity);
		}
		
		if (owner.crashTimestamps != null) {
			long lastRestart = owner.crashTimestamps.getLastCrashTimestamp();
			long now = System.currentTimeMillis();
			// The crash time is stored before the check. A second crash within 30 minutes (1800000
			// ms = 30 × 60 × 1000) skips the restart and also restarts the window.
			owner.crashTimestamps.setLastCrashTimestamp(now);
			// restart only if the last restart was more than 30 minutes ago
			if (lastRestart == 0 || (now - lastRestart) > 1800000L) {
				scheduleRestart();
				quit = false;
			}
		}
		
		// With no restart scheduled, the task is moved to the back before finishing.
		exitApp(quit); 

	}

	private void scheduleRestart() {
		// schedule a broadcast one second from now to restart the app
		if (owner.activity != null) {
			final AlarmManager mgr = (AlarmManager) owner.activity.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(owner.activity, PackageChangeReceiver.class);
			PendingIntent pending = PendingIntent.getBroadcast(owner.activity, 0, intent, 0);
			// RTC is wall-clock time and does not wake the device, so the broadcast may come late
			// if the device sleeps.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000L, pending);
		}
	}
	
	private void exitApp(boolean moveToBack) {
		if (owner.activity != null) {
			if (moveToBack) {
				owner.moveTaskToBack(true);
			}
			owner.finish();
		}
		System.exit(0);
	}

}
