package com.telrodor.gamebooster.GUI;

import com.telrodor.gamebooster.eventbus.EventPoster;

public class IconCallbackHandler extends EventPoster {
	final ListItemHolder holder;
	
	public IconCallbackHandler(ListItemHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public void handleEvent(String event, Object result) {
		// A result is applied only if the row still holds the item it was requested for, shown or
		// not yet (a list under the what's-new popup). A reused row ignores stale icons.
		if (event.equals("IconCallback")) {
			if (result != null && result.getClass().equals(IconResult.class)) {
				IconResult iconResult = (IconResult) result;
				if (iconResult != null && holder.item != null) {
					String iconName = holder.item.getSummary();
					if (iconName != null && !iconName.isEmpty() && iconName.equals(iconResult.getName())) {
						holder.setIcon(iconResult.getIcon(), false);
					}
				}
			}
			
			// ready is reset even when the result is dropped, so the next load can start.
			holder.ready = true;
				
		} else if (event.equals("WaitCallback")){
			holder.loadIcon();
		}

	}

}
