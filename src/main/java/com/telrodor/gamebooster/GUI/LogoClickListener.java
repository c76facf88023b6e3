/*
 * Toolbar logo handler. While the fragment is visible, it first calls startCleaning. If that
 * returns false and the button shows the start text, it launches the game with the
 * Clean_LogoButton label.
 */
package com.telrodor.gamebooster.GUI;

import android.view.View;

import com.telrodor.gamebooster.R;

class LogoClickListener implements View.OnClickListener {
	final AppActionFragment fragment;
	final ButtonView button;
	
	LogoClickListener(AppActionFragment fragment, ButtonView button) {
		this.fragment = fragment;
		this.button = button;
	}

	@Override
	public void onClick(View v) {		
		if (fragment.isVisible() && !fragment.startCleaning() && button.getText().equals(fragment.getResources().getString(R.string.button_start_text))) {
			fragment.launchGame("Clean_LogoButton"); 
		}
	}
 
}
