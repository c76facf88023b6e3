/*
 * Host callbacks: get and put bitmaps by int id, hide the splash, open the newsfeed.
 */
package com.telrodor.gamebooster.GUI;

import android.graphics.Bitmap;

/**
 * Bitmaps are stored and looked up by int id.
 */
public interface BitmapProvider {
	public Bitmap getBitmap(int id);
	public boolean putBitmap(int id,Bitmap bitmap);
	void hideSplash();
	void openNewsfeed();
	
}
