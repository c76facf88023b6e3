/*
 * Callbacks from fragments to their host: refresh, status, list display, URLs, back events and
 * notification start.
 */
package com.telrodor.gamebooster.GUI;

public interface HostCallbacks {
	 void refresh();
	 void updateStatus(ActionState state);
	 void showList(FragmentType type);
	 void openUrl(String url);
	 void setBackEvent(boolean persist, String category, String action, String label);
	 boolean isNotificationStart();
	 String getNotificationText();
}
