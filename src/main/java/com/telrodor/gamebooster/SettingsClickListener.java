/*
 * Opens settings from a click: it resets the activity's status icon to NOTHING, then calls
 * openSettings, reading the overlay field of the activity it was built with on each click.
 */
package com.telrodor.gamebooster;

import android.view.View;

import com.telrodor.gamebooster.GUI.ActionState;

class SettingsClickListener implements View.OnClickListener
{
	final MainActivity activity;

	SettingsClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		// Clicks are ignored when there is no overlay or the overlay is showing.
		if ((this.activity.overlay != null) && (!this.activity.overlay.isVisible()))
		{
			this.activity.updateStatusIcon(ActionState.NOTHING);
			this.activity.openSettings();
		}
	}
}
