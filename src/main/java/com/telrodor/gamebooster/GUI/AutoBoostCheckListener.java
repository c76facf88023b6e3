/*
 * Reacts to the user toggling the automatic boost check box. It sends an immediate tracking event
 * for the new state, then queries the main table so that AutoBoostSettingCallback can store the
 * state.
 */
package com.telrodor.gamebooster.GUI;

import android.widget.CompoundButton;

import com.telrodor.gamebooster.database.DataRequestType;

class AutoBoostCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AutoBoostCheckCallback owner;

    AutoBoostCheckListener(AutoBoostCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if(!checked) {
            BaseActivity.trackEvent(false, "SystemTracking", "DeActivate_AutomaticBoost", "Deactivate_AutomaticBoost");
        } else {
            BaseActivity.trackEvent(false, "SystemTracking", "Activate_AutomaticBoost", "Activate_AutomaticBoost");
        }

        // The write happens in the query callback, which carries the checked value, through the
        // settings helper held by the owning callback.
        this.owner.settings.queryAll(new AutoBoostSettingCallback(this, checked), DataRequestType.MAINTABLE, 5);
    }
}
