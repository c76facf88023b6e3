/*
 * Runs a ListItemHolder's background loads in one of two modes, stored as the LoadType ordinal in
 * the task state. ICON asks the holder's provider for the named icon and posts it as IconCallback.
 * WaitThread loops until the holder's ready flag turns true and then posts WaitCallback, and the
 * handler answers that with a new icon load.
 */
package com.telrodor.gamebooster.GUI;

import com.telrodor.gamebooster.database.BackgroundTask;

class IconLoaderThread extends BackgroundTask {
	final ListItemHolder holder;
	private String iconName = null;	
	
	public IconLoaderThread(ListItemHolder holder, LoadType loadType) {
		super(loadType.ordinal());
		this.holder = holder;
	}

	
	@Override
	public void runTask() {
		if (!isCancelled()) {
			String eventID;
			Object results = null;
			boolean isGood = true;
			
			
			LoadType loadType = LoadType.values()[getState()];
			switch(loadType) {
			case ICON:
				eventID = "IconCallback";
				if (iconName != null && !iconName.isEmpty() && holder.iconProvider != null) {
					results = new IconResult(iconName, holder.iconProvider.loadIcon(iconName));
				}
				break;
			case WaitThread:
				eventID = "WaitCallback";
				// wait until the running icon load has finished or waiting gives up
				while(!holder.ready && isGood) {
					// Each call waits once; a false result ends the loop.
					isGood = waitForResult(50, 50/2);
				}
				if (isGood) {
					results = null;
				} else {
					// On giving up nothing is posted, but ready is set so a later loadItem can
					// start a load directly.
					results = null;
					holder.ready = true;
					return;
				}
				break;
			default:
				return;
			}
			notifyResult(eventID, results);
		} 
		

	}
	
	
	
	public void setIconName(String iconname) {
		this.iconName = iconname;
	}

}
