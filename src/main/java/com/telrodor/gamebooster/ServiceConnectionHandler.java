/*
 * When binding succeeds, stores the service on the activity and schedules its alarm with 5000; a
 * disconnect leaves the stored service in place.
 */
package com.telrodor.gamebooster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionHandler implements ServiceConnection
{
	final MainActivity activity;

	ServiceConnectionHandler(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		this.activity.appService = ((ServiceBinder) binder).getService();
		this.activity.appService.scheduleAlarm(5000L);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
	}
}
