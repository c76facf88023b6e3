/*
 * Drives the progress foreground height for OverheadActionView.animateProgress. Each animated
 * float is rounded to whole pixels and written into the layout params shared with that view.
 */
package com.telrodor.gamebooster.GUI;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Update listener applying the animated height to the view.
 *
 */
class LinearHeightListener implements ValueAnimator.AnimatorUpdateListener {
    final OverheadActionView owner;
    final ViewGroup.LayoutParams layoutParams;
    final View targetView;

    LinearHeightListener(OverheadActionView owner, ViewGroup.LayoutParams params, View view) {
        this.owner = owner;
        this.layoutParams = params;
        this.targetView = view;
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.height = Math.round((float) animation.getAnimatedValue());
        // The params are changed in place rather than through setLayoutParams, so requestLayout is
        // needed for the new height to be measured. For example, a frame value of 37.6 becomes 38
        // px.
        targetView.requestLayout();
    }
}
