/*
 * Keeps a fragment's transition state in step with its animator. On start it clears
 * transitionDone, reads the tile grade for the fragment's type from the status provider and, while
 * initialStatusPending is set, pushes it to the action view. On end it sets transitionDone and, if
 * the fragment is still added, resets its type to NONE.
 */
package com.telrodor.gamebooster.GUI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FragmentAnimationListener extends AnimatorListenerAdapter
{
	final BaseFragment fragment;
	
	FragmentAnimationListener(final BaseFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(final Animator animation)
	{
		fragment.transitionDone = false;
		if (fragment.statusProvider != null)
			fragment.tileStatus = fragment.statusProvider.getState(fragment.fragmentType);
		
		if (fragment.initialStatusPending)
			fragment.updateActionViewStatus();
		else
			fragment.initialStatusPending = false;
		
		fragment.onTransitionStart();
	}

	@Override
	public void onAnimationEnd(final Animator animation)
	{
		fragment.transitionDone = true;
		if (fragment.isAdded())
			fragment.clearType();
	}
}
