/*
 * Refresh step for a list fragment. Unless the fragment is paused, it updates the view state when
 * loading is possible and refreshes the action view once the transition is done.
 */
package com.telrodor.gamebooster.GUI;

class RefreshRunnable implements Runnable {
	final BaseListFragment fragment;
	
	RefreshRunnable(BaseListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		if (!fragment.paused) {
			if (fragment.canLoad()) {
				fragment.setViewState(false);
				
			}
			
			if (fragment.transitionDone) {
				fragment.updateActionViewStatus();
			}
		}
		
	}
	
	
}
