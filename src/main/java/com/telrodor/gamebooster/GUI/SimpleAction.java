/*
 * Parameterless action with a single execute method, implemented by CleanButtonAction.
 */
package com.telrodor.gamebooster.GUI;

public interface SimpleAction {
	void execute();
}
