/*
 * Mutable flag that addFragmentToContainer sets when a fragment enters its container.
 */
package com.telrodor.gamebooster.GUI;

public class VisibilityState
{
	public boolean active;
	
	public VisibilityState()
	{
	}
}
