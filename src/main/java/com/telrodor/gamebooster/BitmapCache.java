/*
 * LRU cache of bitmaps keyed by Integer, where each entry's size is counted in kilobytes, so
 * maxSize is a kilobyte budget.
 */
package com.telrodor.gamebooster;

import android.graphics.Bitmap;

class BitmapCache extends android.support.v4.util.LruCache
{
	final MainActivity activity;

	BitmapCache(MainActivity activity, int maxSize)
	{
		super(maxSize);
		this.activity = activity;
	}

	@Override
	protected int sizeOf(Object key, Object value)
	{
		return sizeOf((Integer) key, (Bitmap) value);
	}

	// size of a cached bitmap in kilobytes
	protected int sizeOf(Integer key, Bitmap bitmap)
	{
		// Integer division: a 4000-byte bitmap counts as 3.
		return bitmap.getByteCount() / 1024;
	}
}
