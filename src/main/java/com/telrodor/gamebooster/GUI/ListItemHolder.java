/*
 * Caches one row's views and runs its icon loading. loadItem records the item and starts an ICON
 * load when none is pending. If a load is still running, it starts a WaitThread task instead; once
 * ready turns true, that task's callback calls loadIcon for the newest item. ready is false from
 * the start of an icon load until the callback handles its result, and both loader tasks are
 * reused across loads.
 */
package com.telrodor.gamebooster.GUI;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;
import java.util.List;

public class ListItemHolder {
	public RelativeLayout layout;
	public ImageView icon;
	public ImageView actionIcon;
	public TextView label;
	public List primaryTexts;
	public List secondaryTexts;
	IconProvider iconProvider = null;
	ParcelableObject item = null;
	private IconLoaderThread waitLoader = null;
	private IconLoaderThread iconLoader = null;
	private IconCallbackHandler callback = null; 
	/**
	 * True when no icon load is outstanding; both the callback and the wait task set it.
	 */
	boolean ready = true;
	
	
	public ListItemHolder(IconProvider provider) {
		this.iconProvider = provider;
		primaryTexts = new ArrayList<TextView>();
		secondaryTexts = new ArrayList<TextView>();
	}
	
	public void setIcon(Drawable icon, boolean mustBeShown) {
		if (this.icon != null) {
			// With mustBeShown, the icon is updated only while its view is on screen.
			if (mustBeShown && this.icon.isShown()) {
				this.icon.setImageDrawable(icon);
			} else if (!mustBeShown) {
				this.icon.setImageDrawable(icon);
			}
		}
	}
	
	public EventPoster getCallback() {
		if (callback == null) {
			callback = new IconCallbackHandler(this);
		}
		return callback;
	}
	
	public void loadItem(ParcelableObject item) {
		this.item = item;
		
		// A newer item that arrives during a load is not lost: the wait task later calls loadIcon,
		// which reads this.item.
		if (iconLoader == null || (iconLoader.isFinished() && ready)) {
			loadIcon();
		}  else if (waitLoader == null || waitLoader.isFinished()) {
			if (waitLoader == null) {
				waitLoader = new IconLoaderThread(this, LoadType.WaitThread);
			}					
			waitLoader.start(getCallback());			
		}
		
	}

	final void loadIcon() {
		if (iconLoader == null || (iconLoader.isFinished() && ready)) {
			ready = false;
			if (iconLoader == null) {
				iconLoader = new IconLoaderThread(this, LoadType.ICON);
			}
			// item must already be set; loadItem always sets it before this runs.
			iconLoader.setIconName(item.getSummary());
			iconLoader.start(getCallback());
		}
	}
}
