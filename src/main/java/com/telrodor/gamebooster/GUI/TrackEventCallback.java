/*
 * Posts one analytics hit whose category, action and label are fixed at construction; the event
 * name is ignored and only the result decides. A null result passes the cast and sends nothing,
 * while a result that is not an ArrayList makes the cast throw ClassCastException.
 */
package com.telrodor.gamebooster.GUI;

import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

final class TrackEventCallback extends EventPoster {
	final String category;
	final String action;
	final String label;
	
	TrackEventCallback(String category, String action, String label) {
		this.category = category;
		this.action = action;
		this.label = label;
	}
	
	/**
	 * Only the first entry decides: a null or empty list, or a null or disabled first entry, sends
	 * nothing.
	 */
	@Override
	public void handleEvent(String event, Object result) {
		ArrayList<ProcessRecord> entries = (ArrayList<ProcessRecord>) result; 
		if (entries != null && !entries.isEmpty()) {
			ProcessRecord entry = entries.get(0);
			if (entry != null && entry.isEnabled()) {
				BaseActivity.sendEvent(category, action, label);
			}
		}
	}

}
