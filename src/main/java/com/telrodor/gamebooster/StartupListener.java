package com.telrodor.gamebooster;

import com.telrodor.gamebooster.GUI.BaseActivity;
import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

class StartupListener extends EventPoster
{
	final MainActivity activity;

	StartupListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleEvent(String event, Object data)
	{
		// Only the first record decides; an empty, null or null-first list leaves everything
		// disabled.
		ArrayList records = ((ArrayList) data);
		boolean enabled = false;
		if ((records != null) && (!records.isEmpty()))
		{
			ProcessRecord record = ((ProcessRecord) records.get(0));
			if (record != null)
			{
				enabled = record.isEnabled();
			}
		}
		if (enabled)
		{
			com.google.android.gms.analytics.GoogleAnalytics.getInstance(TelrodorApp.getContext()).setAppOptOut(false);
			io.fabric.sdk.android.Fabric.with(TelrodorApp.getContext(), new com.crashlytics.android.Crashlytics());
			// Start_App is tracked only while startTracked is still false.
			if (!this.activity.startTracked)
			{
				this.activity.startTracked = true;
				BaseActivity.trackEvent(true, "SystemTracking", "Start_App", "");
			}
			if (this.activity.monitor != null)
			{
				// rootChecked and cleanMasterChecked are set when the IsRooted and
				// IsCleanMasterInstalled results arrive. When neither has arrived, all checks run;
				// otherwise only the missing one is repeated.
				if ((this.activity.rootChecked) || (this.activity.cleanMasterChecked))
				{
					if (!this.activity.rootChecked)
					{
						this.activity.monitor.requestRootCheck(this.activity.tileListener);
					}
					if (!this.activity.cleanMasterChecked)
					{
						this.activity.monitor.requestCleanMasterCheck(this.activity.tileListener);
					}
				}
				else
				{
					this.activity.monitor.requestSystemData(this.activity.tileListener);
				}
			}
		}
	}
}
