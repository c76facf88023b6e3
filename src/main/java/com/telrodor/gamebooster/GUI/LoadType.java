/*
 * The two IconLoaderThread modes; the ordinal is passed in as the task's state.
 */
package com.telrodor.gamebooster.GUI;

enum LoadType {
	ICON,
	WaitThread;
}
