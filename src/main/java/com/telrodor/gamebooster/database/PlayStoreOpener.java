/*
 * Click action for a popup's store button. It logs a tracking event, hides the popup, and opens
 * the app's store page with a VIEW intent, using a URL built from the market_url string resource.
 */
package com.telrodor.gamebooster.database;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telrodor.gamebooster.GUI.BaseActivity;
import com.telrodor.gamebooster.GUI.PopUpManager;
import com.telrodor.gamebooster.GUI.SimpleAction;
import com.telrodor.gamebooster.R;

final class PlayStoreOpener implements SimpleAction {
    final PopUpManager popUpManager;
    final Application application;
    final Activity activity;

    PlayStoreOpener(PopUpManager manager, Application app, Activity hostActivity) {
        this.popUpManager = manager;
        this.application = app;
        this.activity = hostActivity;
    }

    @Override
    public void execute() {
        BaseActivity.trackEvent(true, "SystemTracking", "Open_PlayStore", "PlayStore_Button");
        // The popup is hidden first, so it closes even when the URL is empty or no activity can
        // open it.
        this.popUpManager.setVisible(false);
        String marketUrl = this.application.getResources().getString(R.string.market_url);
        if (marketUrl != null && !marketUrl.isEmpty()) {
            // market_url must hold a format placeholder that receives the package name.
            String urlString = String.format(marketUrl, "com.telrodor.gamebooster");

            try {
                // Skipped while the activity is finishing, so no screen is started from one being
                // torn down.
                if (!this.activity.isFinishing()) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(urlString));
                    this.activity.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
}
