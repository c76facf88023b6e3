package com.telrodor.gamebooster;

import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

class ResultCallback extends EventPoster
{
	final MainActivity activity;
	final String message;

	ResultCallback(MainActivity activity, String message)
	{
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void handleEvent(String event, Object data)
	{
		ArrayList records = ((ArrayList) data);
		// The splash is faded out unless the list has a first record and handleChangedContent accepts it
		// with message.
		if ((records == null) || (records.isEmpty()) || (!this.activity.handleChangedContent(((ProcessRecord) records.get(0)), this.message)))
		{
			// Fades alpha from full to zero.
			this.activity.fadeView(this.activity.splashLayout, 1.0F, 0.0F, MainActivity.WHATSNEW_SPLASH_DURATION, MainActivity.WHATSNEW_SPLASH_DELAY);
		}
	}
}
