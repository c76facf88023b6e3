package com.telrodor.gamebooster;

import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

class ProcessUpdateCallback extends EventPoster
{
	final MainActivity activity;

	ProcessUpdateCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleEvent(String event, Object data)
	{
		// The row is read again here on the main thread, where handleChangedContent stores the
		// what's-new hash: the row the query read may be older than that write and would undo it.
		ArrayList records = this.activity.contentStore.loadAll(DataRequestType.MAINTABLE, 5);
		// Only the first record is updated, and only if it is non-null.
		if ((records != null) && (!records.isEmpty()))
		{
			ProcessRecord record = ((ProcessRecord) records.get(0));
			if (record != null)
			{
				// firstSeen is overwritten with the current time in milliseconds before the entry
				// is stored.
				record.setFirstSeen(System.currentTimeMillis());
				this.activity.contentStore.updateObject(record, DataRequestType.MAINTABLE, 5);
			}
		}
	}
}
