package com.telrodor.gamebooster.GUI;

/**
 * Display and state operations a screen host provides.
 */
public interface HostCallbacks {
	 void refresh();
	 void showResult(ActionState state);
	 void showList(ScreenType type);
	 void showMessage(String message);
	 void showDialog(boolean type, String title, String description, String detail);
	 boolean isReady();
	 String getTitle();
}
