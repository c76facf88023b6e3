/*
 * Base fragment that wires one action button and the toolbar logo either to start a clean or to
 * launch a fixed game package. onCreateView calls initViews, resets the back and clean flags, and
 * then calls setupActionButton. setupActionButton needs rootView, which the superclass provides,
 * and the host activity. CleanButtonAction and LogoClickListener both call startCleaning first.
 * When that returns false and the button shows the start text, they call launchGame, which
 * launches the package or opens its store page. onPause stops the actionView animations and
 * empties the adapter, and onResume replays a back press held back by backPending.
 */
package com.telrodor.gamebooster.GUI;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.database.PackageUtils;

import java.util.ArrayList;

public class AppActionFragment extends BaseFragment {
	/**
	 * Hands every event posted to it to this fragment's onEvent; one instance exists per fragment.
	 */
	protected final FragmentCallback callbackHandler = new FragmentCallback(this);
	protected ArrayList items = new ArrayList(); 
	public ObjectListAdapter adapter = null;
	protected int position = 0;
	public boolean backPending = false;
	public boolean cleanRequested = false;
	public boolean pendingFinish = false;
	protected boolean paused2 = false;
	private ImageView logo = null;
	
	
	public AppActionFragment() {
		// Set in the constructor so the mode is already in place before onCreateView runs.
		this.layoutMode = LayoutMode.FULLSCREEN;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Empty here; it runs before the flags are reset and before the button is wired.
		initViews();
		
		this.position = 0;
		
		this.backPending = false;
		this.cleanRequested = false;
		
		// Must come after rootView exists, because it looks up the action button in rootView and
		// the toolbar in the activity.
		setupActionButton();
		
		return this.rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A deferred back press is replayed when the fragment resumes after its transition.
		if (backPending && transitionDone) {
			Activity activity = getActivity();
			if (activity != null) activity.onBackPressed();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	
		if (this.actionView != null) {
			this.actionView.stopAnimations();
		}
		if (adapter != null) {
			// The shown rows are dropped on pause, so they have to be loaded again after resume.
			adapter.clearItems();
		}
		
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	public void initViews() {
		
	}
	
	
	public void setupActionButton() {
		ButtonView button = (ButtonView) this.rootView.findViewById(R.id.buttonview_action_button);
		if (button != null) {
			button.setCallback(new CleanButtonAction(this, button));
		}		
		
		// The toolbar is part of the activity layout, not rootView, so it is looked up through
		// getActivity().
		Toolbar actionBar = (Toolbar) getActivity().findViewById(R.id.relLayout_actionbar_root);
		
		if (actionBar != null) {
			final ImageView logo = (ImageView) actionBar.findViewById(R.id.imageView_icon);
			
			if (logo != null) {
				// The logo listener checks this same button's text before it launches anything.
				logo.setOnClickListener(new LogoClickListener(this, button));
			}
		}				
	}
	
	public boolean startCleaning() {
		// Returns false here, so both callers go on to launchGame; a true result makes them skip
		// the launch.
		return false;
	}
	
	public void onItemSelected(View v, int position) {
		
	}
	
	@Override
	public void onEvent(String event, Object result) {
		
	}
	
	
	protected void bindList(ObjectListAdapter adapter) {
		ListView list = (ListView) this.rootView.findViewById(R.id.listView_content);
		if (list != null) {			
			list.setAdapter(adapter);
			// Row taps are routed through ListItemClickListener, which holds this fragment.
			list.setOnItemClickListener(new ListItemClickListener(this));
		
		}		
	}
	
	protected void setButtonTexts() {
		ButtonView button = (ButtonView) this.rootView.findViewById(R.id.buttonview_action_button);
		if (button != null) {
			// CleanButtonAction and LogoClickListener compare the button against this start text
			// before they launch.
			button.setText(rootView.getResources().getString(R.string.button_start_text));
			button.setDetailText(rootView.getResources().getString(R.string.button_next_detail_text2));
		}
	}
	
	protected void launchGame(String event) {
		Context appContext = TelrodorApp.getContext();
		String packageName = "com.nianticlabs.pokemongo";
		
		// If the package is installed, it is started through its launcher intent; otherwise the
		// store page from market_url is opened.
		if (PackageUtils.isPackageInstalled(packageName, appContext)) {
			if (!getActivity().isFinishing()) {
				final PackageManager pm = appContext.getPackageManager();
				if (pm != null) {
					Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
					if (launchIntent != null) {
						// The start is tracked only once a launch intent exists, with the caller's
						// event string as the label.
						BaseActivity.trackEvent(true, this.screenName, "Start_"+packageName, event);
						launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						appContext.startActivity(launchIntent);
					}
				}
			}
		} else {
			String market = appContext.getResources().getString(R.string.market_url);
			// A missing or empty market_url resource skips the store fallback entirely.
			if (market != null && !market.isEmpty()) {
				// market_url is a format string that receives the package name.
				market = String.format(market, packageName);
				try {
					if (!getActivity().isFinishing()) {
						BaseActivity.trackEvent(true, this.screenName, "Open_PlayStore_"+packageName, event);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(market));
						startActivity(intent);
					}
				} catch (ActivityNotFoundException e) {
					// When no activity can handle the store URL, the error is only printed.
					e.printStackTrace();
				} 
			}
		}
		
		// Runs after either branch, including when nothing was started.
		System.exit(0);
	}

}
