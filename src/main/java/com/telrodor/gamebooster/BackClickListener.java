/*
 * Click handler that logs a tracking event built from the activity's current tracking fields, then
 * runs the activity's back navigation.
 */
package com.telrodor.gamebooster;

import android.view.View;

import com.telrodor.gamebooster.GUI.BaseActivity;

class BackClickListener implements View.OnClickListener
{
	final MainActivity activity;

	BackClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		BaseActivity.trackEvent(this.activity.trackingPersist, this.activity.trackingCategory, this.activity.trackingAction, this.activity.trackingLabel);
		this.activity.onBackPressed();
	}
}
