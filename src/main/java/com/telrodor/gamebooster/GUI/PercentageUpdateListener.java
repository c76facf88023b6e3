/*
 * Shows each int frame of the percent animator, for example a value between 0 and 100, as the
 * counter text through the owner's setPercentageText.
 */
package com.telrodor.gamebooster.GUI;

import android.animation.ValueAnimator;

/**
 * Update listener for the percentage animation.
 *
 */
class PercentageUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OverheadActionView owner;

    PercentageUpdateListener(OverheadActionView owner) {
        this.owner = owner;
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an int animator, such as one built with ofInt.
        owner.setPercentageText((int) animation.getAnimatedValue());
    }
}
