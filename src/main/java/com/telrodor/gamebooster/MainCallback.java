/*
 * Routes event-bus messages to the main activity by event name. Process lists go to the tile
 * manager and open the booster list. Root and Clean Master results set the activity's checked
 * flags and log tracking events. Progress and clean-finished updates of type PROCESSLIST are
 * forwarded to the booster-list fragment. Other event names are ignored.
 */
package com.telrodor.gamebooster;

import com.telrodor.gamebooster.GUI.BaseActivity;
import com.telrodor.gamebooster.GUI.FragmentType;
import com.telrodor.gamebooster.Tiles.CleanRequest;
import com.telrodor.gamebooster.Tiles.ProgressUpdate;
import com.telrodor.gamebooster.eventbus.EventPoster;

public class MainCallback extends EventPoster
{
	final MainActivity activity;

	public MainCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleEvent(String event, Object data)
	{
		if (event.equals("SetShortProcessObjects"))
		{
			// The list goes to the tile manager only when one exists, but the navigation below
			// runs either way.
			if (this.activity.tileManager != null)
			{
				this.activity.tileManager.onMessage(event, data);
			}
			this.activity.navigateFragment(FragmentType.NONE, FragmentType.SYSTEMBOOSTERLIST);
		}
		else if (event.equals("IsRooted"))
		{
			if (data != null)
			{
				// The flag is set for any non-null result, true or false; only a true result is
				// tracked.
				this.activity.rootChecked = true;
				if (((Boolean) data).booleanValue())
				{
					BaseActivity.trackEvent(true, "SystemTracking", "Is_Rooted", "");
				}
			}
		}
		else if (event.equals("IsCleanMasterInstalled"))
		{
			if (data != null)
			{
				this.activity.cleanMasterChecked = true;
				// Checking the class name first means non-Boolean data is skipped instead of
				// failing the cast, which the root check would not do.
				if ((data.getClass().getSimpleName().equals("Boolean")) && (((Boolean) data).booleanValue()))
				{
					BaseActivity.trackEvent(true, "SystemTracking", "Is_CleanMaster_Installed", "");
				}
			}
		}
		else if (event.equals("ProgressUpdate"))
		{
			ProgressUpdate progress = ((ProgressUpdate) data);
			if (progress != null)
			{
				switch (progress.getType())
				{
					case PROCESSLIST:
						this.activity.sendFragmentData(FragmentType.SYSTEMBOOSTERLIST, data);
						break;
					default:
						break;
				}
			}
		}
		else if (event.equals("CleanFinished"))
		{
			CleanRequest request = ((CleanRequest) data);
			if (request != null)
			{
				switch (request.getType())
				{
					case PROCESSLIST:
						this.activity.notifyFragment(FragmentType.SYSTEMBOOSTERLIST, data);
						break;
					default:
						break;
				}
			}
		}
	}
}
