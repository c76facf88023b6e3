package com.telrodor.gamebooster.GUI;

/**
 * Display and state operations a screen host provides.
 */
public interface HostCallbacks {
	 void refresh();
	 void updateStatus(ActionState state);
	 void showList(FragmentType type);
	 void showMessage(String url);
	 void showDialog(boolean persist, String category, String action, String label);
	 boolean isReady();
	 String getNotificationText();
}
