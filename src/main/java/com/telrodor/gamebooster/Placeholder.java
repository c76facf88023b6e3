/*
 * Empty class with no state and no behavior beyond its constructor.
 */
package com.telrodor.gamebooster;

public class Placeholder
{
	public Placeholder()
	{
	}

}
