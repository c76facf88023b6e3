/*
 * Two layout modes a fragment can be placed in: fullscreen or tile.
 */
package com.telrodor.gamebooster.GUI;

public enum LayoutMode
{
	FULLSCREEN, TILE
}
