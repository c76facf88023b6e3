/*
 * Three fragment kinds; toString gives each constant's exact name.
 */
package com.telrodor.gamebooster.GUI;

/**
 * Each name is also the fragment tag through toString(). Names containing "TILE" are removed by
 * removeTileFragments.
 */
public enum FragmentType
{
	NONE,
	SYSTEMBOOSTERLIST,
	SETTINGS,
}
