/*
 * Reads the battery level and charging state from the sticky battery-changed broadcast, which
 * registerReceiver returns at once when given a null receiver, without subscribing; each call
 * reads it again.
 */
package com.telrodor.gamebooster;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryInfo {

    private Context context;

    public BatteryInfo(Context appContext) {
        context = appContext;
    }

    //get battery level as percent
    public float getBatteryPercent() {
        // These defaults give 100 percent when no broadcast is available.
        int level = 100;
        int scale = 100;

        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (intent != null) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        // Example: level 45 of scale 50 gives 90.0; a missing extra reads as -1 and goes into this
        // division as it is.
        return (level / (float) scale) * 100.0f;
    }

    //get device charging status
    public boolean isCharging() {
        boolean isCharging = false;

        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (intent != null) {
            // Are we charging / charged?
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // A full battery counts as charging too; any other status, including a missing one
            // read as -1, gives false.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
        }

        return isCharging;
    }
}
