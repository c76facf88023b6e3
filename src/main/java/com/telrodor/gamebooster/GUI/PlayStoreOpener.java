/*
 * Settings action that records a persisted tracking event and then opens the store page for this
 * package. The market_url string is used as a format pattern with the package name as its
 * argument, and the result is launched as an ACTION_VIEW intent.
 */
package com.telrodor.gamebooster.GUI;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telrodor.gamebooster.R;

class PlayStoreOpener implements SimpleAction {
    final SettingsFragment fragment;

    PlayStoreOpener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        BaseActivity.trackEvent(true, "SystemTracking", "Open_PlayStore", "PlayStore_SettingsButton");
        String marketUrl = TelrodorApp.getContext().getResources().getString(R.string.market_url);
        // A null or empty pattern skips the launch, but the event has already been tracked.
        if(marketUrl != null && !marketUrl.isEmpty()) {
            marketUrl = String.format(marketUrl, "com.telrodor.gamebooster");

            try {
                // No intent is started while the activity is finishing; if no app handles the URL,
                // only the exception's stack trace is printed.
                if(!this.fragment.getActivity().isFinishing()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(marketUrl));
                    this.fragment.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }
}
