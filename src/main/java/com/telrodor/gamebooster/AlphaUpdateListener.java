/*
 * Fades a view by copying each frame's animated value onto its alpha.
 */
package com.telrodor.gamebooster;

import android.animation.ValueAnimator;
import android.view.View;

class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	final MainActivity activity;
	final View view;

	AlphaUpdateListener(MainActivity activity, View view)
	{
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator)
	{
		// The animator must yield Float values, such as one built with ofFloat; other value types
		// fail this cast.
		this.view.setAlpha(((Float) animator.getAnimatedValue()).floatValue());
	}
}
