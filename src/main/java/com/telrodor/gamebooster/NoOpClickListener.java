/*
 * Click listener that does nothing; attaching it makes a view clickable with no action.
 */
package com.telrodor.gamebooster;

import android.view.View;

class NoOpClickListener implements View.OnClickListener
{
	final MainActivity activity;

	NoOpClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
	}
}
