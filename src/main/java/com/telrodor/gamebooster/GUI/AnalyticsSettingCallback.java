/*
 * Stores the analytics check box state. It sets the enabled flag on the first record of the main
 * table result and writes that record back through the same settings helper and table arguments.
 */
package com.telrodor.gamebooster.GUI;

import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

class AnalyticsSettingCallback extends EventPoster {
    final AnalyticsCheckListener owner;
    final boolean enabled;

    AnalyticsSettingCallback(AnalyticsCheckListener owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void handleEvent(String eventName, Object data) {
        ArrayList records = (ArrayList)data;
        // When the query returns no record, or a null first record, nothing is written.
        if(records != null && !records.isEmpty()) {
            ProcessRecord record = (ProcessRecord)records.get(0);
            if(record != null) {
                record.setEnabled(this.enabled);
                this.owner.owner.settings.updateObject(record, DataRequestType.MAINTABLE, 5);
            }
        }

    }
}
