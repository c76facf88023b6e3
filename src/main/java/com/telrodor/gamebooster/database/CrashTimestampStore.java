/*
 * Persists and reads back a single long, the last crash time, in a private SharedPreferences file.
 * The preferences are opened from the constructor's context, lazily on write and anew on every
 * read, so that context must be non-null before either call.
 */
package com.telrodor.gamebooster.database;

import android.content.Context;
import android.content.SharedPreferences;

public class CrashTimestampStore implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private final String prefsName = "EXCEPTIONSHAREDPREFERENCES";
    private final String timestampKey = "LastCrashTimestamp";

    private Context context = null;
    private SharedPreferences prefs = null;

    public CrashTimestampStore(Context context)
    {
        this.context = context;
    }

    /**
     * Empty; this class never registers itself as a listener.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {

    }

    public void setLastCrashTimestamp(long timestamp)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(timestampKey, timestamp);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public long getLastCrashTimestamp()
    {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // 0 is returned when no timestamp has been stored.
        long returnVal = 0;
        if(prefs.contains(timestampKey))
        {
            returnVal = prefs.getLong(timestampKey, 0);
        }
        return returnVal;
    }
}
