/*
 * Animates a view's height. On each frame it rounds the animator's Float value (120.6 becomes 121
 * pixels), writes it into the shared layout params and requests a layout so the change is applied.
 * The animator must produce Float values, or the cast fails.
 */
package com.telrodor.gamebooster.GUI;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
	final OverheadActionView actionView;
	final ViewGroup.LayoutParams layoutParams;
	final View targetView;
	
	HeightAnimatorListener(final OverheadActionView actionView, final ViewGroup.LayoutParams params, final View targetView)
	{
		this.actionView = actionView;
		this.layoutParams = params;
		this.targetView = targetView;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animator)
	{
		layoutParams.height = Math.round((Float)animator.getAnimatedValue());
		targetView.requestLayout();
	}
}
