package com.telrodor.gamebooster.GUI;

import com.telrodor.gamebooster.R;

class CleanButtonAction implements SimpleAction {
	final AppActionFragment fragment;
	final ButtonView button;
	
	CleanButtonAction(AppActionFragment fragment, ButtonView button) {
		this.fragment = fragment;
		this.button = button;
	}

	@Override
	public void execute() {
		// When no clean starts, the button acts only if it shows the start text. When one starts, a
		// tap only tracks a clean event.
		if (!fragment.startCleaning()) {
			if (button.getText().equals(fragment.getResources().getString(R.string.button_start_text))) {				
				fragment.launchGame("Clean_Button"); 
			}	
		} else {
			BaseActivity.trackEvent(true, fragment.screenName, "Clean_"+fragment.fragmentName, fragment.fragmentName+"_Clean_Button");
		}
	}
	
}
