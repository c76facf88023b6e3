/*
 * Receives the main table query result and shows the first record's enabled flag on the analytics
 * check box. It then attaches AnalyticsCheckListener so that later user toggles are written back.
 */
package com.telrodor.gamebooster.GUI;

import android.widget.CheckBox;

import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

class AnalyticsCheckCallback extends EventPoster {
    final SettingsFragment fragment;
    final CheckBox checkBox;
    final SimpliDatabaseHelper settings;

    AnalyticsCheckCallback(SettingsFragment fragment, CheckBox checkBox, SimpliDatabaseHelper settings) {
        this.fragment = fragment;
        this.checkBox = checkBox;
        this.settings = settings;
    }

    @Override
    public void handleEvent(String eventName, Object data) {
        ArrayList records = (ArrayList)data;
        if(records != null && !records.isEmpty()) {
            ProcessRecord record = (ProcessRecord)records.get(0);
            if(record != null) {
                this.checkBox.setChecked(record.isEnabled());
            }
        }

        // The listener is attached after setChecked, so the initial state taken from the record
        // fires no tracking event or write. It is attached even when no record came back.
        this.checkBox.setOnCheckedChangeListener(new AnalyticsCheckListener(this));
    }
}
