/*
 * Forwards every event ID and result it receives to its AppActionFragment's onEvent.
 */
package com.telrodor.gamebooster.GUI;

import com.telrodor.gamebooster.eventbus.EventPoster;

public class FragmentCallback extends EventPoster {
	
	final AppActionFragment fragment;
	
	public FragmentCallback(AppActionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleEvent(String eventID, Object result) {
		fragment.onEvent(eventID, result);
	}

}
