/*
 * Receives a list of process records from a database request and counts one more boost for the
 * first record. It posts "ShouldShow" true only when the record is unflagged, its timestamp is
 * zero or less, its boost count is at least two, and the flag update is saved. The record is
 * written back to the main table in every case, so the new boost count persists.
 */
package com.telrodor.gamebooster.database;

import java.util.ArrayList;

import com.telrodor.gamebooster.BoostMode;
import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.eventbus.EventPoster;

final class ShowDecisionCallback extends EventPoster {
    final BoostMode boostMode;
    final SimpliDatabaseHelper databaseHelper;
    final EventPoster callback;

    ShowDecisionCallback(BoostMode boostMode, SimpliDatabaseHelper databaseHelper, EventPoster resultCallback) {
        this.boostMode = boostMode;
        this.databaseHelper = databaseHelper;
        this.callback = resultCallback;
    }

    @Override
    public void handleEvent(String eventKey, Object returnVal) {
        @SuppressWarnings("unchecked")
        ArrayList<ProcessRecord> profiles = (ArrayList<ProcessRecord>)returnVal;
        // A null or empty list, or a null first record, posts nothing at all.
        if(profiles != null && !profiles.isEmpty()) {
            ProcessRecord profile = profiles.get(0);
            if(profile != null) {
                int boostCount = profile.incrementBoostCount(this.boostMode);
                DeviceUtils.trackBoostCount(this.boostMode, boostCount);
                boolean showDecision = !profile.isFlagged();
                long crashCount = profile.getTimestamp();
                // Example: an unflagged record with boost count 2 and timestamp 0 stays true; a
                // count of 1 or a timestamp of 5 makes it false.
                if(showDecision && (crashCount > 0L || boostCount < 2)) {
                    showDecision = false;
                }

                int updatedCount = 0;
                if(showDecision) {
                    profile.setFlagged(true);
                    updatedCount = this.databaseHelper.updateObject(profile, DataRequestType.MAINTABLE, 5);
                    // Only report "show" once the flag has been persisted
                    if(updatedCount <= 0) {
                        showDecision = false;
                    }
                } else {
                    updatedCount = this.databaseHelper.updateObject(profile, DataRequestType.MAINTABLE, 5);
                }
                this.callback.postValue("ShouldShow", showDecision);
            }
        }
    }
}
