/*
 * Reacts to the user toggling the analytics check box. It sends an immediate tracking event for
 * the new state, then queries the main table so that AnalyticsSettingCallback can store the state.
 */
package com.telrodor.gamebooster.GUI;

import android.widget.CompoundButton;

import com.telrodor.gamebooster.database.DataRequestType;

class AnalyticsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AnalyticsCheckCallback owner;

    AnalyticsCheckListener(AnalyticsCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if(!checked) {
            BaseActivity.trackEvent(false, "SystemTracking", "DeActivate_Analytics", "Deactivate_Analytics");
        } else {
            BaseActivity.trackEvent(false, "SystemTracking", "Activate_Analytics", "Activate_Analytics");
        }

        // The write happens in the query callback, which carries the checked value, through the
        // settings helper held by the owning callback.
        this.owner.settings.queryAll(new AnalyticsSettingCallback(this, checked), DataRequestType.MAINTABLE, 5);
    }
}
