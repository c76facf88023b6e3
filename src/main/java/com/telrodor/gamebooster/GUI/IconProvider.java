/*
 * Source that turns an icon name into a Drawable for list rows.
 */
package com.telrodor.gamebooster.GUI;

import android.graphics.drawable.Drawable;

public interface IconProvider {

	Drawable loadIcon(String iconName);
}
