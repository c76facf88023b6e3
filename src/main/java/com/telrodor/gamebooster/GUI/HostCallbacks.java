package com.telrodor.gamebooster.GUI;

/**
 * Display and state operations a screen host provides.
 */
public interface HostCallbacks {
	 void refresh();
	 void updateStatus(ActionState state);
	 void showList(FragmentType type);
	 void showMessage(String message);
	 void showDialog(boolean type, String title, String description, String detail);
	 boolean isReady();
	 String getNotificationText();
}
