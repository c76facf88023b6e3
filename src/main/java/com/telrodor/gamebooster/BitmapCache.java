package com.telrodor.gamebooster;

import android.graphics.Bitmap;

class BitmapCache extends android.support.v4.e.g
{
	final MainActivity activity;

	BitmapCache(MainActivity activity, int maxSize)
	{
		super(maxSize);
		this.activity = activity;
		return;
	}

	@Override
	protected int b(Object key, Object value)
	{
		return sizeOf((Integer) key, (Bitmap) value);
	}

	// size of a cached bitmap in kilobytes
	protected int sizeOf(Integer key, Bitmap bitmap)
	{
		return bitmap.getByteCount() / 1024;
	}
}
