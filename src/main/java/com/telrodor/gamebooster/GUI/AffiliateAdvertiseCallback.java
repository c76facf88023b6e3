/*
 * Builds an advertise URL from a settings query result and opens it through the owning fragment's
 * listener. The title of the first ProcessRecord becomes the cmp parameter. The app's version name
 * up to its first underscore becomes version, and the default locale becomes language; campaign
 * and version fall back to an empty string. After opening the URL it records a persisted tracking
 * event under the fragment's screen name.
 */
package com.telrodor.gamebooster.GUI;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

/**
 * Event callback reached through an AffiliateClickListener, whose fragment supplies the URL
 * listener, the resources and the screen name.
 */
class AffiliateAdvertiseCallback extends EventPoster {
    final AffiliateClickListener owner;

    AffiliateAdvertiseCallback(AffiliateClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(String eventName, Object data) {
        // data is expected to be a list of ProcessRecord; a null or empty list, or a null first
        // element, leaves campaign empty.
        ArrayList records = (ArrayList)data;
        String campaign = "";
        if(records != null && !records.isEmpty()) {
            ProcessRecord record = (ProcessRecord)records.get(0);
            if(record != null) {
                campaign = record.getTitle();
            }
        }

        PackageInfo packageInfo = null;

        try {
            // If the package is not found, only the stack trace is printed; packageInfo stays null
            // and version stays empty.
            packageInfo = TelrodorApp.getApplication().getPackageManager().getPackageInfo(TelrodorApp.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = "";
        if(packageInfo != null) {
            // the version name is cut at the first "_"
            Scanner scanner = DeviceUtils.delimitedScanner(packageInfo.versionName, "_");
            // When the scanner yields no token, version stays empty.
            if(scanner.hasNext()) {
                version = scanner.next();
            }
            scanner.close();
        }

        // getTitle may return null, so campaign is reset here before it is encoded.
        if(campaign == null) {
            campaign = "";
        }

        if(version == null) {
            version = "";
        }

        String language = Locale.getDefault().toString();
        // Only campaign is URI-encoded; language (for example en_US) and version are appended as
        // they are.
        this.owner.fragment.listener.openUrl(this.owner.fragment.getResources().getString(R.string.product_website_http_advertise) + "?" + "language=" + language + "&" + "cmp=" + Uri.encode(campaign) + "&" + "version=" + version);
        BaseActivity.trackEvent(true, this.owner.fragment.screenName, "Open_AffiliateAdvertise_Website", "AffiliateAdvertise_SettingsButton");
    }
}
