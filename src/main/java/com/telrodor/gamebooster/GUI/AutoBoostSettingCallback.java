/*
 * Stores the automatic boost check box state in two places. One is the pinned flag of the first
 * main table record, written back through the settings helper. The other is the isAutoBoost
 * boolean in the app's shared preferences.
 */
package com.telrodor.gamebooster.GUI;

import android.content.SharedPreferences;

import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

class AutoBoostSettingCallback extends EventPoster {
    final AutoBoostCheckListener owner;
    final boolean enabled;

    AutoBoostSettingCallback(AutoBoostCheckListener owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void handleEvent(String eventName, Object data) {
        ArrayList records = (ArrayList)data;
        // Both writes are skipped when the query returns no record or a null first record.
        if(records != null && !records.isEmpty()) {
            ProcessRecord record = (ProcessRecord)records.get(0);
            if(record != null) {
                record.setPinned(this.enabled);
                // Mode 0 is private access. commit writes synchronously, so the preference is
                // saved before the database update is issued.
                SharedPreferences.Editor editor = TelrodorApp.getContext().getSharedPreferences("PokemonBooster", 0).edit();
                editor.putBoolean("isAutoBoost", this.enabled);
                editor.commit();
                this.owner.owner.settings.updateObject(record, DataRequestType.MAINTABLE, 5);
            }
        }

    }
}
