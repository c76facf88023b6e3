/*
 * Builds the settings screen on top of the base fragment's inflated view. It fills the version and
 * info texts, attaches click handlers to the affiliate link, privacy policy, terms of use and
 * rating button, and loads the state of the analytics and auto boost checkboxes through database
 * queries with callbacks. The tile state manager arrives through setStatusProvider, is hidden when
 * the fragment pauses and is read by AffiliateClickListener, which also creates requestSender and
 * keeps it here.
 */
package com.telrodor.gamebooster.GUI;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.TileStateManager;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;

import java.util.Scanner;

/**
 * The SettingsFragment shows the settings screen.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Instance of the {@link TileStateManager} controller.
     */
    protected TileStateManager tileStateManager = null;

    /**
     * Created by AffiliateClickListener on its first qualifying tap and reused by later taps; null
     * until then.
     */
    SimpliDatabaseHelper requestSender = null;

    /**
     * Constructor.
     */
    public SettingsFragment() {
        // Set in the constructor so they hold the settings values before any lifecycle method
        // runs; AffiliateClickListener also uses screenName as the tracking screen name.
        fragmentType = FragmentType.SETTINGS;
        layoutId = R.layout.fragment_settings;
        fragmentName = "Settings";
        screenName = "SystemTracking";
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the default view.
        super.onCreateView(inflater, container, savedInstanceState);

        // One variable is reused for each text view; every lookup is null-checked, so a layout
        // that lacks a view skips that step.
        TextView tv;

        // ////////////////////////////////////////
        // Set the content text.
        // ////////////////////////////////////////
        tv = (TextView) rootView.findViewById(R.id.textView_version_text);
        if (tv != null) {
            PackageInfo pInfo;

            try {
                pInfo = TelrodorApp.getApplication().getPackageManager().getPackageInfo(TelrodorApp.getApplication().getPackageName(), 0);

                // Only the first token this scanner yields from versionName is shown after the
                // version label; with no token the view keeps the visibility set in the layout.
                final Scanner s = DeviceUtils.delimitedScanner(pInfo.versionName, "_");

                if (s.hasNext()) {
                    tv.setText(getResources().getString(R.string.textView_version) + " " + s.next());
                    tv.setVisibility(View.VISIBLE);
                }
                // The scanner is closed on both paths; the only caught exception,
                // NameNotFoundException for the app's own package, is just logged and leaves the
                // text unset.
                s.close();
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        tv = (TextView) rootView.findViewById(R.id.textView_analytics_text);
        if (tv != null) {
            // The static texts here are resolved through DeviceUtils with the application context.
            tv.setText(DeviceUtils.resolveAppString(TelrodorApp.getContext(), R.string.settings_analytics_check_text));
        }

        tv = (TextView) rootView.findViewById(R.id.textView_content_text);
        if (tv != null) {
            tv.setText(DeviceUtils.resolveAppString(TelrodorApp.getContext(), R.string.settings_content_text));
        }

        tv = (TextView) rootView.findViewById(R.id.textView_thank_you_text);
        if (tv != null) {
            tv.setText(DeviceUtils.resolveAppString(TelrodorApp.getContext(), R.string.settings_thank_you_text));
        }

        tv = (TextView) rootView.findViewById(R.id.textView_newsfeed_contenttext);
        if (tv != null) {
            tv.setText(DeviceUtils.resolveAppString(TelrodorApp.getContext(), R.string.settings_newsfeed_content));
        }

        tv = (TextView) rootView.findViewById(R.id.textView_newsfeed_link);
        if (tv != null) {
            // AffiliateClickListener reads this fragment's screen name, tile state manager,
            // listener and request sender when the link is tapped.
            tv.setOnClickListener(new AffiliateClickListener(this));
        }

        tv = (TextView) rootView.findViewById(R.id.textView_footer_privacypolicy);
        if (tv != null) {
            tv.setOnClickListener(new PrivacyPolicyClickListener(this));
        }

        tv = (TextView) rootView.findViewById(R.id.textView_footer_termsofuse);
        if (tv != null) {
            tv.setOnClickListener(new TermsOfUseClickListener(this));
        }

        // The rate button takes a callback object rather than a click listener.
        final ButtonView btn = (ButtonView) rootView.findViewById(R.id.buttonview_ratebtn);
        if (btn != null) {
            btn.setCallback(new PlayStoreOpener(this));
        }

        SimpliDatabaseHelper db;
        // Each checkbox gets its own helper, separate from requestSender; the table is ensured
        // before the query, and the callback receives both the checkbox and the helper.
        CheckBox cb = (CheckBox) rootView.findViewById(R.id.checkBox_analytics);
        if (cb != null) {
            db = new SimpliDatabaseHelper(TelrodorApp.getContext());
            db.ensureTable(DataRequestType.MAINTABLE, 5);
            db.queryAll(new AnalyticsCheckCallback(this, cb, db), DataRequestType.MAINTABLE, 5);
        }

        cb = (CheckBox) rootView.findViewById(R.id.checkBox_autoboost);
        if (cb != null) {
            db = new SimpliDatabaseHelper(TelrodorApp.getContext());
            db.ensureTable(DataRequestType.MAINTABLE, 5);
            db.queryAll(new AutoBoostCheckCallback(this, cb, db), DataRequestType.MAINTABLE, 5);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (tileStateManager != null) {
            // Null when no status provider was set, in which case pausing changes nothing here.
            tileStateManager.setVisible(false);
        }
    }

    /**
     * Sets the status provider.
     */
    @Override
    public void setStatusProvider(final TileStateManager statusProvider) {
        // Stored without a null check; passing null skips the tile call in onPause and the query
        // in AffiliateClickListener.
        tileStateManager = statusProvider;
    }

    @Override
    public void onEvent(final String event, final Object params) {

    }

    @Override
    public void onFragmentTypeChanged(final FragmentType fragment) {
        if (transitionDone) {

        }
    }
}
