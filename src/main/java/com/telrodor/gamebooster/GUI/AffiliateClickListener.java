/*
 * Handles taps on the settings screen's affiliate link. Each tap logs a tracking event. Then, only
 * while the fragment's activity is not finishing, its tile state manager exists but is not loaded,
 * and its listener is set, it queries the main table through the fragment's request sender with an
 * AffiliateAdvertiseCallback.
 */
package com.telrodor.gamebooster.GUI;

import android.view.View;

import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;

class AffiliateClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    AffiliateClickListener(final SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        BaseActivity.trackEvent(true, fragment.screenName, "Start_Open_AffiliateAdvertise_Website",
                "AffiliateAdvertise_SettingsButton");

        if (!fragment.getActivity().isFinishing() && fragment.tileStateManager != null && !fragment.tileStateManager.isLoaded()) {
            if (fragment.listener != null) {
                // The helper is created once and kept on the fragment, so ensureTable runs only
                // before the first query and later taps reuse that helper.
                if (fragment.requestSender == null) {
                    fragment.requestSender = new SimpliDatabaseHelper(TelrodorApp.getContext());
                    fragment.requestSender.ensureTable(DataRequestType.MAINTABLE, 5);
                }
                fragment.requestSender.queryAll(new AffiliateAdvertiseCallback(this), DataRequestType.MAINTABLE, 5);
            }
        }
    }
}
