/*
 * Base for the app's fragments. It inflates the layout named by layoutId and reports to the host
 * activity through HostCallbacks when created and resumed. It also attaches a
 * FragmentAnimationListener to every non-null transition animator, and that listener reads the
 * tile grade from the status provider and flips transitionDone. The protected helpers turn that
 * grade into the action view's status, while subclasses override the empty hooks for type changes,
 * transitions, data and events.
 */
package com.telrodor.gamebooster.GUI;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrodor.gamebooster.TileStateManager;
import com.telrodor.gamebooster.Tiles.Grade;

public class BaseFragment extends Fragment
{
	/**
	 * Stays null unless a subclass sets it; it is passed to showList on resume and used as the key
	 * for the status provider lookup.
	 */
	protected FragmentType fragmentType = null;
	/**
	 * Inflated in onCreateView, so it must name a layout resource before the view is created.
	 */
	protected int layoutId = 0;
	public String fragmentName = "";
	public String screenName = "";
	protected View rootView = null;
	protected LayoutMode layoutMode = null;
	protected EmptyMarker controller = null;
	protected OverheadActionView actionView = null;
	protected TileStateManager statusProvider = null;
	protected HostCallbacks listener = null;
	protected Grade tileStatus = Grade.GOOD;
	protected boolean paused = false;
	protected boolean initialized = false;
	protected boolean transitionDone = true;
	protected boolean initialStatusPending = true;
	protected int containerId = -1;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// A host that does not implement HostCallbacks leaves listener null, and every
			// callback below is then skipped.
			listener = (HostCallbacks)activity;
		}
		// check that the activity implements the interface
		catch (ClassCastException e)
		{
			e.printStackTrace();
		}
	}

	// Lifecycle callback
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The event strings use the names as they stand now, so they must be set before this runs;
		// with fragmentName "Settings" they read "Close_Fragment_Settings" and
		// "Settings_Close_Fragment_Button".
		if (listener != null)
			listener.setBackEvent(true, screenName, "Close_Fragment_" + fragmentName, fragmentName + "_Close_Fragment_Button");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(layoutId, container, false);
		return rootView;
	}

	// Lifecycle callback
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		paused = false;
		if (listener != null)
		{
			listener.refresh();
			listener.showList(fragmentType);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	public void onFragmentTypeChanged(final FragmentType type)
	{
	}

	public boolean supportsStatusTile()
	{
		return false;
	}

	public void onTransitionStart()
	{
	}

	public void clearType()
	{
		onFragmentTypeChanged(FragmentType.NONE);
	}

	public void onDataReceived(Object data)
	{
	}

	public void onDataUpdate(Object data)
	{
	}

	public void onEvent(final String key, final Object value)
	{
	}

	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
	{
		Animator result = super.onCreateAnimator(transit, enter, nextAnim);
		Activity activity = getActivity();
		// Falls back to inflating nextAnim when the framework gives no animator; with no animator
		// at all no listener is attached and transitionDone keeps its current value.
		if ((result == null) && (nextAnim != 0) && (activity != null))
			result = AnimatorInflater.loadAnimator(activity, nextAnim);
		if (result != null)
			result.addListener(new FragmentAnimationListener(this));
		return result;
	}

	public FragmentType getFragmentType()
	{
		return fragmentType;
	}

	public void setController(final EmptyMarker controller)
	{
		this.controller = controller;
	}

	public boolean hasController()
	{
		return controller != null;
	}

	public void setStatusProvider(final TileStateManager statusProvider)
	{
		this.statusProvider = statusProvider;
	}

	public int getContainerId()
	{
		return containerId;
	}

	public void setContainerId(int containerId)
	{
		this.containerId = containerId;
	}

	protected void updateActionViewStatus()
	{
		if ((actionView != null) && (fragmentType != FragmentType.SETTINGS))
		{
			// BAD and NORMAL map directly; any other grade, including GOOD, shows as GOOD.
			if (tileStatus == Grade.BAD)
				actionView.setStatus(ActionState.BAD);
			else if (tileStatus == Grade.NORMAL)
				actionView.setStatus(ActionState.NORMAL);
			else
				actionView.setStatus(ActionState.GOOD);
		}
	}

	protected void setActionViewProgress(final int progress)
	{
		if (actionView != null)
		{
			// The status is refreshed from tileStatus first, so the new view state is applied with
			// the current grade.
			updateActionViewStatus();
			actionView.setViewState(progress);
		}
	}
}
