package com.telrodor.gamebooster.GUI;

import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

final class CleanupCallback extends EventPoster {
	final String tag;
	final String label;
	final String source;
	
	CleanupCallback(String tag, String label, String source) {
		this.tag = tag;
		this.label = label;
		this.source = source;
	}
	
	/**
	 * Only the first entry decides: a null or empty list, or a null or disabled first entry, sends
	 * nothing.
	 */
	@Override
	public void handleEvent(String event, Object result) {
		ArrayList<ProcessRecord> entries = (ArrayList<ProcessRecord>) result; 
		if (entries != null && !entries.isEmpty()) {
			ProcessRecord entry = (ProcessRecord) entries.get(0);
			if (entry != null && entry.isEnabled()) {
				BaseActivity.sendEvent(tag, label, source);
			}
		}
	}

}
