package com.telrodor.gamebooster;

import android.animation.Animator;
import android.view.View;

class HideOnEndListener implements Animator.AnimatorListener
{
	final MainActivity activity;
	final View view;

	HideOnEndListener(MainActivity activity, View view)
	{
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onAnimationCancel(Animator animator)
	{
	}

	@Override
	public void onAnimationEnd(Animator animator)
	{
		// GONE, not INVISIBLE: the view stops taking layout space before the promo view refreshes.
		this.view.setVisibility(View.GONE);
		this.activity.refreshPromoView();
	}

	@Override
	public void onAnimationRepeat(Animator animator)
	{
	}

	@Override
	public void onAnimationStart(Animator animator)
	{
	}
}
