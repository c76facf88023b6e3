/*
 * Places and swaps app fragments in one container through the framework FragmentManager.
 * configureLayout must run first: it stores the container id and tile grid, computes the tile
 * area, clears the back stack and installs the process list. showFragment then builds a fragment
 * for a type and replaces the container content with a back-stack entry, while goBack and
 * closeCurrentFragment undo that. fragmentsByType records the last fragment registered for each
 * type and is what getVisibleFragment and findFragment search. overlayShown tracks whether
 * showFragment has replaced the content since goBack last cleared it.
 */
package com.telrodor.gamebooster.GUI;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import com.telrodor.gamebooster.MainActivity;
import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.TileStateManager;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessListFragment;
import com.telrodor.gamebooster.database.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FragmentNavigator implements EmptyMarker
{
	// #### attributes ####
	private Context context = null;
	private FragmentManager fragmentManager = null;
	private TileStateManager statusProvider = null;
	private int tileColumns = -1;
	private int containerId = -1;
	private Point screenSize = null;
	private Point tileAreaSize = null;
	private int tileRows = 0;
	private int tileSpacing = 0;
	private boolean overlayShown = false;
	private final ArrayList history = new ArrayList();
	private final HashMap containerStates = new HashMap();
	private final HashMap fragmentsByType = new HashMap();

	// #### constructor ####
	public FragmentNavigator(final Context context, final TileStateManager statusProvider)
	{
		this.context = context;
		if (this.context != null)
			fragmentManager = ((android.support.v4.app.FragmentActivity)this.context).getFragmentManager();
		this.statusProvider = statusProvider;
	}

	public void onFragmentSwitch(final FragmentType oldType, final FragmentType newType)
	{
		// Requests a garbage collection before building the new fragment; oldType is not read.
		System.gc();
		showFragment(newType, true);
	}

	public void configureLayout(final int containerId, final int tileColumns, final int tileRows, final int tileSpacing, final float bottomScale)
	{
		this.containerId = containerId;
		this.tileColumns = tileColumns;
		this.tileRows = tileRows;
		this.tileSpacing = tileSpacing;
		screenSize = DeviceUtils.getScreenSize(context);
		// Calculate the area for the tiles.
		int actionBarHeight = TelrodorApp.getContext().getResources().getDimensionPixelSize(R.dimen.actionbar_height);
		int overheadHeight = TelrodorApp.getContext().getResources().getDimensionPixelSize(R.dimen.overhead_height1);
		int statusBarHeight = DeviceUtils.getStatusBarHeight(TelrodorApp.getContext());
		int dashboardBorder = TelrodorApp.getContext().getResources().getDimensionPixelOffset(R.dimen.dashboard_border);
		int tileBorderTop = TelrodorApp.getContext().getResources().getDimensionPixelOffset(R.dimen.tile_border_top);
		int tileBorder = TelrodorApp.getContext().getResources().getDimensionPixelOffset(R.dimen.tile_border);
		// Horizontal space loses both dashboard borders and one tile border: a 1080 px wide screen
		// with dashboardBorder 16 and tileBorder 8 gives xBorder 40 and width 1040.
		int xBorder = dashboardBorder * 2 + tileBorder;
		int yBorder = actionBarHeight + statusBarHeight + overheadHeight + tileBorderTop + tileBorder + dashboardBorder;
		int width = (int)((float)screenSize.x - xBorder);
		// Only the vertical space left after all bars and borders is scaled; with screen height
		// 1920, yBorder 400 and bottomScale 0.5 the height is (1920 - 400) * 0.5 = 760, truncated
		// toward zero by the int cast.
		int height = (int)((float)(screenSize.y - yBorder) * bottomScale);

		tileAreaSize = new Point(width, height);

		// Clear the back stack and remove an existing process list.
		if (fragmentManager != null)
		{
			if (fragmentManager.getBackStackEntryCount() > 0)
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			Fragment processList = fragmentManager.findFragmentByTag(FragmentType.SYSTEMBOOSTERLIST.toString());
			if (processList != null)
			{
				// Tile fragments are removed only when an old process list is found, and before
				// that list itself is removed.
				removeTileFragments();
				MainActivity activity = (MainActivity)this.context;
				if ((activity != null) && !activity.isFinishing())
				{
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.remove(processList);
					transaction.commit();
				}
			}
		}

		// A new process list is always created, but it is only added when configureLayout got a
		// positive container id.
		BaseFragment processListFragment = createFragment(FragmentType.SYSTEMBOOSTERLIST);
		if ((processListFragment != null) && (this.containerId > 0))
			addFragmentToContainer(processListFragment, FragmentType.SYSTEMBOOSTERLIST, this.containerId);
	}

	public void removeTileFragments()
	{
		FragmentType[] screens = FragmentType.values();
		for(FragmentType screen : screens)
		{
			String fragmentName = screen.toString();
			// Only tags containing "TILE" are removed, and the equality check excludes the process
			// list's own tag.
			if (fragmentName.contains("TILE") && !fragmentName.equals(FragmentType.SYSTEMBOOSTERLIST.toString()))
			{
				Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
				if (fragment != null)
				{
					MainActivity activity = (MainActivity)this.context;
					if ((activity != null) && !activity.isFinishing())
					{
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.remove(fragment);
						transaction.commit();
					}
				}
			}
		}
	}

	public boolean addFragmentToContainer(final BaseFragment fragment, final FragmentType screen, final int containerId)
	{
		boolean result = false;
		if ((fragmentManager != null) && (fragment != null))
		{
			// containerStates is keyed by the boxed container id; a container with no recorded
			// state is simply not marked.
			VisibilityState visible = (VisibilityState)containerStates.get(containerId);
			if (visible != null)
				visible.active = true;
			fragment.setContainerId(containerId);
			// The fragment is registered by type even when the activity is finishing and no
			// transaction is committed, and the method still returns true in that case.
			fragmentsByType.put(screen, fragment);
			MainActivity activity = (MainActivity)this.context;
			if ((activity != null) && !activity.isFinishing())
			{
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(containerId, fragment, screen.toString());
				transaction.commit();
			}
			result = true;
		}
		return result;
	}

	public boolean closeCurrentFragment()
	{
		boolean result = false;
		BaseFragment currentFragment = getVisibleFragment();
		if (currentFragment != null)
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Custom animations are set only when there is a back stack to pop; they mirror those
			// of replaceFragment, so the closing screen slides back the way it came.
			if (fragmentManager.getBackStackEntryCount() > 0)
			{
				currentFragment.transitionDone = false;
				if (currentFragment.getFragmentType() == FragmentType.SETTINGS)
					transaction.setCustomAnimations(R.animator.slide_in_right_settings, R.animator.slide_out_left_settings, R.animator.slide_in_left_settings, R.animator.slide_out_right_settings);
				else
					transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
			}
			MainActivity activity = (MainActivity)this.context;
			if ((activity != null) && !activity.isFinishing())
			{
				transaction.remove(currentFragment);
				transaction.commit();
			}
			result = true;
		}
		return result;
	}

	public boolean replaceFragment(final BaseFragment fragment, final FragmentType screen)
	{
		boolean result = false;
		if ((fragmentManager != null) && (fragment != null))
		{
			fragment.setContainerId(containerId);
			fragmentsByType.put(screen, fragment);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// transitionDone is cleared before the commit; the animation listener clears it again at
			// start and sets it at end.
			fragment.transitionDone = false;
			if (fragment.getFragmentType() == FragmentType.SETTINGS)
				transaction.setCustomAnimations(R.animator.slide_in_left_settings, R.animator.slide_out_right_settings, R.animator.slide_in_right_settings, R.animator.slide_out_left_settings);
			else
				transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
			MainActivity activity = (MainActivity)this.context;
			if ((activity != null) && !activity.isFinishing())
			{
				transaction.replace(containerId, fragment, screen.toString());
				transaction.addToBackStack(null);
				transaction.commit();
				result = true;
			}
		}
		return result;
	}

	public BaseFragment findFragment(final FragmentType screen)
	{
		BaseFragment fragment = null;
		if (fragmentManager != null)
		{
			int containerId = 0;
			if (fragmentsByType.containsKey(screen))
				containerId = ((BaseFragment)fragmentsByType.get(screen)).getContainerId();
			// The lifecycle library's own fragment also sits in container 0: only a BaseFragment counts.
			Fragment found = fragmentManager.findFragmentById(containerId);
			if (found instanceof BaseFragment)
				fragment = (BaseFragment)found;
			// A fragment found in the container but of another type counts as not found, so a type
			// that shares a container with a later one returns null.
			if ((fragment == null) || (fragment.fragmentType != screen))
				fragment = null;
		}
		return fragment;
	}

	public BaseFragment getVisibleFragment()
	{
		BaseFragment fragment = null;
		if (fragmentManager != null)
		{
			Iterator fragments = fragmentsByType.values().iterator();
			BaseFragment fragmentFound = null;
			// HashMap iteration order is unspecified, so when several registered fragments are
			// visible, the one returned is arbitrary.
			while (fragments.hasNext() && (fragment == null))
			{
				fragmentFound = (BaseFragment)fragments.next();
				if (fragmentFound.isVisible())
					fragment = fragmentFound;
			}
		}
		return fragment;
	}

	public boolean showFragment(final FragmentType screen, final boolean show)
	{
		boolean result = false;
		if (fragmentManager != null)
		{
			BaseFragment fragment = createFragment(screen);
			// replaceFragment runs only when a fragment exists for the type and configureLayout
			// set a positive container; only SYSTEMBOOSTERLIST and SETTINGS produce a fragment.
			if ((fragment != null) && (this.containerId > 0) && replaceFragment(fragment, screen))
			{
				overlayShown = true;
				result = true;
			}
		}
		return result;
	}

	public boolean goBack()
	{
		boolean result = false;
		if (fragmentManager != null)
		{
			// With two or more entries, the top one is closed and popped, and the overlay flag is
			// left as it is.
			if (fragmentManager.getBackStackEntryCount() > 1)
			{
				closeCurrentFragment();
				fragmentManager.popBackStack();
				result = true;
			}
			else if (overlayShown)
			{
				// With at most one entry left, the last overlay is closed and popped, and the
				// fullscreen root is made visible because overlayShown is still true here; the
				// flag is then cleared. When neither case applies, goBack returns false.
				closeCurrentFragment();
				fragmentManager.popBackStack();
				setFullscreenVisible(overlayShown);
				overlayShown = false;
				result = true;
			}
		}
		return result;
	}

	public boolean isOverlayShown()
	{
		return overlayShown;
	}

	private BaseFragment createFragment(final FragmentType screen)
	{
		BaseFragment fragment = null;
		switch(screen)
		{
			case SYSTEMBOOSTERLIST:
				fragment = new ProcessListFragment();
				break;

			case SETTINGS:
				fragment = new SettingsFragment();
				break;

		default:
			break;
		}

		// Every created fragment gets the shared status provider, so its animation listener can
		// read the tile grade for its type.
		if (fragment != null)
			fragment.setStatusProvider(statusProvider);
		return fragment;
	}

	private void setFullscreenVisible(final boolean show)
	{
		// Looks up the fullscreen root in the activity's current layout and does nothing if it is
		// absent; hiding uses INVISIBLE, which keeps the view's space in the layout.
		RelativeLayout fullscreenRoot = (RelativeLayout)((Activity)context).findViewById(R.id.relLayout_fullscreen_root);
		if (fullscreenRoot != null)
		{
			if (show)
				fullscreenRoot.setVisibility(View.VISIBLE);
			else
				fullscreenRoot.setVisibility(View.INVISIBLE);
		}
	}
}
