/*
 * Opens the terms of use page from the settings screen, after recording a persisted tracking event
 * under the fragment's screen name.
 */
package com.telrodor.gamebooster.GUI;

import android.view.View;

import com.telrodor.gamebooster.R;

class TermsOfUseClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    TermsOfUseClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the activity is finishing, before the tile state manager
        // exists, and once it reports loaded.
        if(this.fragment.getActivity().isFinishing() || this.fragment.tileStateManager == null) {
            return;
        }

        if(this.fragment.tileStateManager.isLoaded()) {
            return;
        }

        BaseActivity.trackEvent(true, this.fragment.screenName, "Open_TermsOfUse_Website", "TermsOfUse_Button");
        this.fragment.listener.openUrl(this.fragment.getResources().getString(R.string.terms_of_use));
    }
}
