/*
 * Background task whose state holds a TaskType ordinal. runTask maps that ordinal back and either
 * checks news feeds or, for cache cleaning, waits and then simulates a tap on the service.
 */
package com.telrodor.gamebooster;

import com.telrodor.gamebooster.database.BackgroundTask;

class MaintenanceTask extends BackgroundTask
{
	final MainAppService service;

	public MaintenanceTask(MainAppService service, TaskType taskType)
	{
		super(taskType.ordinal());
		this.service = service;
	}

	@Override
	public void runTask()
	{
		if (!this.isCancelled())
		{
			TaskType taskType = TaskType.values()[this.getState()];
			switch (taskType)
			{
				case CHECKFORNEWSFEEDS:
					this.service.checkNewsFeed();
					break;
				case CLEANCACHE:
					this.waitForResult(5000, 125);
					this.service.simulateTap();
					break;
				default:
					break;
			}
		}
	}
}
