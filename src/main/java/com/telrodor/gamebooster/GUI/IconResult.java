/*
 * Pairs an icon name with its loaded Drawable so the callback can match it to the row's item.
 */
package com.telrodor.gamebooster.GUI;

import android.graphics.drawable.Drawable;

public class IconResult {
	private Drawable icon = null;
	private String name = "";
	
	public IconResult(String name, Drawable icon) {
		this.name = name;
		this.icon = icon;		
	}

	public Drawable getIcon() {
		return this.icon;
	}
	
	public String getName() {
		return name;
	}
}
